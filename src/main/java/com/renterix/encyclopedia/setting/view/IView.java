/*
 * Contract for a setting view that the host can tear down through destory.
 */
package com.renterix.encyclopedia.setting.view;

public interface IView {
	void destory();
}
