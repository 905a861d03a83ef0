/*
 * Reports on the sync job and on the store keys. Run times come from SSCDCSyncJobRunner. The local
 * key comes from the property reader and the database key from PropertyDBLoadStoredKey, and
 * isInSync compares the two.
 */
package com.privedex.ssc.managers;

import com.privedex.ssc.db.PropertyDBLoadStoredKey;
import com.privedex.ssc.jira.schedule.SSCDCSyncJobRunner;
import com.privedex.ssc.springbase.ClassManager;

import java.util.Date;

/**
 * The sync manager able to provide information about the sync job (last run, next run, etc.)
 */
public class SyncManager {
  public SyncManager(ClassManager classManager) {
  }

  public Date getLastRun() {
    return SSCDCSyncJobRunner.getLastRun();
  }

  public Date getNextRun() {
    return SSCDCSyncJobRunner.getNextRun();
  }

  public String getLocalStoreKey() {
    return ClassManager.getPropertyReader().getStoreId();
  }

  public String getDBStoreKey() {
    return PropertyDBLoadStoredKey.getStoredKey(ClassManager.getInstance());
  }

  public boolean isInSync() {
    // Prefixing "" turns a null key into the text "null", so the comparison never throws and two
    // missing keys count as in sync.
    return ("" + getLocalStoreKey()).equals("" + getDBStoreKey());
  }

  public Date getLastStoreDate() {
    return ClassManager.getPropertyReader().getLastStoreDate();
  }
}
