/*
 * Holds one parsed case, filled through the setters and addItem; of its fields, only name and
 * itemList are read back.
 */
package com.renterix.encyclopedia.entity;

import java.util.ArrayList;

/**
 * One parsed case: its Case attributes and its items in file order.
 */
public class CaseEntity {
	protected String version;
	protected String name;
	protected String species;
	protected ArrayList<ItemEntity> itemList = new ArrayList<ItemEntity>();

	public void setVersion(String version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSpecies(String species) {
		this.species = species;
	}

	public void addItem(ItemEntity item) {
		itemList.add(item);
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes alter the case itself.
	 */
	public ArrayList<ItemEntity> getItemList() {
		return itemList;
	}
}
