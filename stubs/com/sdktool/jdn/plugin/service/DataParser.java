// Stand-in for the in-house config SDK com.sdktool.jdn.plugin (not served): turns a service's
// default and downloaded bytes into its data (null when they can't be read).
package com.sdktool.jdn.plugin.service;

public interface DataParser {
    ServiceData loadDefault();

    ServiceData parse(byte[] data);
}
