// Lesson page start-up: nothing to set up for plain lesson pages.
