// Entry page script: a tap on an element with data-src-mp3 plays that sound; CallImage(src) opens
// the picture through the app's "OK" bridge.
function CallImage(src) { OK.CallImage(src); }
document.addEventListener("click", function (e) {
    var el = e.target.closest("[data-src-mp3]");
    if (el) new Audio(el.getAttribute("data-src-mp3")).play();
});
