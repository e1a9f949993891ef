// Oxford entry helpers: the bundled pages call nothing from this file.
