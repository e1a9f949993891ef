// Category menu: the menu is a plain list of headings; nothing to set up.
