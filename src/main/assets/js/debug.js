// Debug help the web screen puts into each page when the "debug_js_inject" setting is on: the
// page's script errors go to the console (logcat), with file and line.
window.onerror = function (msg, src, line) {
    console.log('page error: ' + msg + ' (' + src + ':' + line + ')');
};
