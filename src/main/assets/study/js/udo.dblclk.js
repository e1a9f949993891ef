// Double-tap helper: the bundled pages call nothing from it.
