/*
 * Serializable holder for one component's name, validity and backup state. Every field starts at a
 * default: empty name, not a backup, not valid, and backup type TYPE_INVALID. backupType stores
 * the enum's int code rather than the enum, so callers pass BackupType.getValue() when setting it.
 * Nothing ties isBackup to backupType, and each is set on its own.
 */
package com.valdanor.pinduoduo.arch.vita.model;

import android.annotation.SuppressLint;

import java.io.Serializable;

public class ComponentData implements Serializable {
    private String compName = "";
    private boolean isBackup = false;
    private boolean isCompValid = false;
    /**
     * Starts at 0, the TYPE_INVALID code.
     */
    private int backupType = BackupType.TYPE_INVALID.getValue();

    public int getBackupType() {
        return backupType;
    }

    public String getCompName() {
        return compName;
    }

    public boolean isBackup() {
        return isBackup;
    }

    public boolean isCompValid() {
        return isCompValid;
    }

    public void setBackup(boolean backup) {
        isBackup = backup;
    }

    /**
     * Accepts any int, and nothing checks that it matches a BackupType code.
     */
    public void setBackupType(int backupType) {
        this.backupType = backupType;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public void setCompValid(boolean compValid) {
        isCompValid = compValid;
    }

    /**
     * The annotation silences the lint warning about a nested type inside a Serializable class;
     * Java serializes enum constants by name.
     */
    @SuppressLint("InnerClassSerializable")
    public enum BackupType {
        /**
         * The codes 0, 1 and 2 are the integers kept in backupType.
         */
        TYPE_INVALID(0),
        TYPE_FLAT(1),
        TYPE_COMPRESS(2);

        private final int value;

        BackupType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public String toString() {
        return "ComponentData{" +
                "compName='" + compName + '\'' +
                ", isBackup=" + isBackup +
                ", isCompValid=" + isCompValid +
                ", backupType=" + backupType +
                '}';
    }
}
