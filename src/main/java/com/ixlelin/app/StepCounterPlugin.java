package com.ixlelin.app;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * The JavaScript side calls this plugin as "StepCounter". It has no native methods yet.
 */
@CapacitorPlugin(name = "StepCounter")
public class StepCounterPlugin extends Plugin {
}
