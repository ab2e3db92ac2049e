// Stand-in for the in-house config SDK com.sdktool.jdn.plugin (not served): the base type of the
// data a service holds (the project's ConfigResponse extends it).
package com.sdktool.jdn.plugin.service;

public abstract class ServiceData {
}
