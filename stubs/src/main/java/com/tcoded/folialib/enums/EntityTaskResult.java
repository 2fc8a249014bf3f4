// Stand-in for FoliaLib's EntityTaskResult.
package com.tcoded.folialib.enums;

public enum EntityTaskResult {
    SUCCESS, ENTITY_RETIRED, SCHEDULER_RETIRED
}
