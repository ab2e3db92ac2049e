/*
 * Describes a plugin by its display name and package name, with optional Resources attached
 * afterwards. It converts to and from a Gson LinkedTreeMap keyed "mName" and "mPackageName" for
 * serialisation. The Resources are left out of the map, equals and hashCode.
 */
package com.miritix.camera.android.edit.plugin.info;

import android.content.res.Resources;

import com.google.gson.internal.LinkedTreeMap;

public class PluginInfo {
    private String name;
    private String packageName;
    private Resources resources;

    public PluginInfo(String name, String packageName, Resources resources) {
        this.name = name;
        this.packageName = packageName;
        this.resources = resources;
    }

    public PluginInfo(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    /**
     * A key missing from the map leaves that field null, and resources stay null until
     * setResources is called.
     */
    public PluginInfo(LinkedTreeMap map) {
        this.name = (String) map.get("mName");
        this.packageName = (String) map.get("mPackageName");
    }

    public LinkedTreeMap<String, String> toMap() {
        LinkedTreeMap<String, String> result = new LinkedTreeMap<String, String>();
        result.put("mName", name);
        result.put("mPackageName", packageName);
        return result;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public Resources getResources() {
        return resources;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other instanceof PluginInfo) {
            PluginInfo pi = (PluginInfo) other;
            // Both fields must be non-null on this object and equal to the other's. A subclass
            // instance can match, because the check uses instanceof.
            if (name != null && name.equals(pi.getName())
                    && packageName != null && packageName.equals(pi.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // This combines the same two fields equals compares, treating null as 0, in the 31 * name
        // + package pattern.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        return result;
    }
}
