// Entry page script: a tap on an element with data-src-mp3 plays that sound; CallImage(src) opens
// the picture through the app's "OK" bridge; a tap on an element with data-title shows that
// symbol's meaning (data-des) through the "Android" bridge.
function CallImage(src) { OK.CallImage(src); }
document.addEventListener("click", function (e) {
    var el = e.target.closest("[data-src-mp3],[data-title]");
    if (!el) return;
    if (el.hasAttribute("data-src-mp3")) new Audio(el.getAttribute("data-src-mp3")).play();
    else Android.ShowInfoKyHieu(el.getAttribute("data-title"), el.getAttribute("data-des") || "");
});
