// The page side of the app's bridge. cordova.exec(success, fail, service, action, args) runs the
// plugin that res/xml/config.xml names for service; the app answers through
// cordova.callbackFromNative(id, ok, status, [message]). The app fires document events
// (e.g. 'rightButton') with cordova.fireDocumentEvent(type, data).
(function () {
    if (window.cordova && window.cordova.callbackFromNative) return;
    var callbacks = {}, nextId = 1;

    function fireDocumentEvent(type, data) {
        var ev = document.createEvent('Events');
        ev.initEvent(type, false, false);
        if (data) for (var k in data) if (data.hasOwnProperty(k)) ev[k] = data[k];
        document.dispatchEvent(ev);
    }

    window.cordova = {
        exec: function (success, fail, service, action, args) {
            var id = service + nextId++;
            callbacks[id] = {success: success, fail: fail};
            _cordovaNative.exec(service, action, id, JSON.stringify(args || []));
        },
        callbackFromNative: function (id, ok, status, args, keep) {
            var cb = callbacks[id];
            if (!cb) return;
            if (!keep) delete callbacks[id];
            var f = ok ? cb.success : cb.fail;
            if (typeof f === 'function') f.apply(null, args);
        },
        fireDocumentEvent: fireDocumentEvent
    };
    fireDocumentEvent('deviceready');
})();
