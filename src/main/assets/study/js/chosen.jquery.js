// Select-box plugin: the lesson pages call nothing from it.
