/*
 * Lazily created singleton cache of parsed CaseEntity objects keyed by their path, letting callers
 * check for and reuse an already-parsed case.
 */
package com.renterix.encyclopedia.entity;

import java.util.HashMap;

public class SpeciesEntityManager {

  private SpeciesEntityManager() {
  }

  protected static SpeciesEntityManager instance = null;

  public static SpeciesEntityManager instance() {
    if (instance == null) {
      instance = new SpeciesEntityManager();
    }
    return instance;
  }

  protected HashMap<String, CaseEntity> pathToCase = new HashMap<String, CaseEntity>();

  /**
   * Replaces any entity already stored under the same path, unlike ResEntity, which keeps the
   * first entry.
   */
  public void addCaseEntity(String path, CaseEntity caseEntity) {
    pathToCase.put(path, caseEntity);
  }

  public CaseEntity getCaseEntity(String path) {
    return pathToCase.get(path);
  }

  public void clearEntity() {
    pathToCase.clear();
  }

  public boolean isExisit(String path) {
    return pathToCase.containsKey(path);
  }
}
