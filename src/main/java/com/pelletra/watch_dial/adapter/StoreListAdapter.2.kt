package com.pelletra.watch_dial.adapter

/**
 * Picks the largest binary unit below 1024 of the next; 1536 bytes gives "1.5KB", 1023 gives
 * "1023B".
 */
fun formatFileSize(bytes: Long): String {
    return when {
        bytes < 1024L -> "${bytes}B"
        bytes < 1024L * 1024L -> String.format("%.1fKB", bytes / 1024.0)
        bytes < 1024L * 1024L * 1024L -> String.format("%.2fMB", bytes / (1024.0 * 1024.0))
        else -> String.format("%.1fGB", bytes / (1024.0 * 1024.0 * 1024.0))
    }
}
