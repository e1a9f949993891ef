// Lesson engine: the lesson pages are plain HTML and call nothing from this file.
