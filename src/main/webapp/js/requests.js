/* Pages of the requests on card purses and limits (createDR, createOIL, createOnlLimit). */

/*
 * Posts the page's form back without its "create" button, so that the action only shows the page
 * again for what was chosen (type, cards, purse). The form holds a button named "submit", which
 * hides form.submit().
 */
function reqReload(form) {
    HTMLFormElement.prototype.submit.call(form);
}

/*
 * Asks a helper page (srvOnCardDR.do, srvOnCard.do) about the chosen card and copies the named
 * parts of its answer into this page: form fields by name (a select gets the helper's options),
 * other elements by id. Every action call renews the Struts token, so the helper's token replaces
 * the page's one.
 */
function reqFromHelper(form, url, names) {
    var xhr = new XMLHttpRequest();
    xhr.open('GET', url, true);
    xhr.onload = function () {
        var doc = new DOMParser().parseFromString(xhr.responseText, 'text/html');
        var token = doc.getElementsByName('org.apache.struts.taglib.html.TOKEN')[0];
        if (token && form.elements['org.apache.struts.taglib.html.TOKEN']) {
            form.elements['org.apache.struts.taglib.html.TOKEN'].value = token.value;
        }
        for (var i = 0; i < names.length; i++) {
            var from = doc.getElementsByName(names[i])[0] || doc.getElementById(names[i]);
            var to = form.elements[names[i]] || document.getElementById(names[i]);
            if (!from || !to) {
                continue;
            }
            if (to.tagName === 'SELECT') {
                to.innerHTML = from.innerHTML;
            } else if (to.tagName === 'INPUT') {
                to.value = from.value;
            } else {
                to.innerHTML = from.innerHTML;
            }
        }
    };
    xhr.send();
}

/*
 * createOnlLimit: the purses of the card (for a limit by purse) and the card's current limits of the
 * chosen kind, from onlRequest.do (JSON), written into the form's fields.
 */
function onlLimitPurses(form) {
    var select = form.elements['serviceId'];
    select.options.length = 0;
    if (form.elements['typeLimitId'].value !== 'serviceLim' || form.elements['cardId'].value === '') {
        onlLimitCurrent(form);
        return;
    }
    onlRequest('onlRequest.do?typeReq=serviceList&cardnum=' + encodeURIComponent(form.elements['cardId'].value),
        function (purses) {
            for (var id in purses) {
                select.options[select.options.length] = new Option(purses[id], id);
            }
            onlLimitCurrent(form);
        });
}

function onlLimitCurrent(form) {
    var type = form.elements['typeLimitId'].value;
    var url = 'onlRequest.do?typeReq=limits&cardnum=' + encodeURIComponent(form.elements['cardId'].value)
        + '&typeLimit=' + encodeURIComponent(type);
    if (type === 'serviceLim') {
        if (form.elements['serviceId'].value === '') {
            return;
        }
        url += '&serviceId=' + encodeURIComponent(form.elements['serviceId'].value);
    }
    onlRequest(url, function (limits) {
        if (!limits) {
            return;
        }
        form.elements['dailyLimit'].value = limits.dailyLimit;
        form.elements['weeklyLimit'].value = limits.weeklyLimit;
        form.elements['monthlyLimit'].value = limits.monthlyLimit;
        var total = document.getElementById('pursesTotalList');
        if (total) {
            total.innerHTML = '';
            total.appendChild(document.createTextNode(limits.pursesTotalList || ''));
        }
    });
}

function onlRequest(url, done) {
    var xhr = new XMLHttpRequest();
    xhr.open('GET', url, true);
    xhr.onload = function () {
        if (xhr.responseText) {
            done(JSON.parse(xhr.responseText));
        }
    };
    xhr.send();
}
