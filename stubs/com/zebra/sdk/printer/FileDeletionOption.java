// Stand-in for the printer SDK's choice of printer files to delete before a profile is loaded.
package com.zebra.sdk.printer;

public enum FileDeletionOption {
    NONE,
    ALL
}
