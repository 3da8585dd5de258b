/* Functions the pages, the project's tags and the table decorators call. */

/* A news headline (NewsDecorator) opens that news item: the start page's form posts its id. */
document.addEventListener('click', function (e) {
    var headline = e.target.closest ? e.target.closest('[name=newsHeadline]') : null;
    if (headline) {
        var form = document.forms['mainForm'];
        form.newsId.value = headline.getAttribute('newsId');
        form.submit();
    }
});

/*
 * The one-card popup (selectCard.do, SelectCardDecorator) returns its choice to the page that opened
 * it: the opener's field cardId gets the card number ("-1000" = all cards when called without
 * arguments), a field holderName and an element with id cardHolder get the holder's name. Opening the
 * popup renewed the session's Struts token, so the opener's forms get the popup's one.
 */
function win(card, holder) {
    var opener = window.opener || window.parent;
    var id = (card === undefined) ? '-1000' : String(card);
    var name = (holder === undefined) ? '' : holder;
    var doc = opener.document;
    var token = document.getElementsByName('org.apache.struts.taglib.html.TOKEN')[0];
    var tokens = doc.getElementsByName('org.apache.struts.taglib.html.TOKEN');
    for (var t = 0; token && t < tokens.length; t++) {
        tokens[t].value = token.value;
    }
    var fields = doc.getElementsByName('cardId');
    for (var i = 0; i < fields.length; i++) {
        fields[i].value = id;
    }
    var holders = doc.getElementsByName('holderName');
    for (var j = 0; j < holders.length; j++) {
        holders[j].value = name;
    }
    var caption = doc.getElementById('cardHolder');
    if (caption) {
        caption.innerHTML = '';
        caption.appendChild(doc.createTextNode(id === '-1000' ? '' : id + ' ' + name));
    }
    if (opener.onCardSelected) {
        opener.onCardSelected(id, name);
    }
    if (window.opener) {
        window.close();
    }
}

/* ADropDateTag without simpleRendering: its three selects (day, month, year) named _$date<property>. */
function dropDateSelects(property) {
    return document.getElementsByName('_$date' + property);
}

function fillDropDateValues(property, d, m, y) {
    var selects = dropDateSelects(property);
    var year = new Date().getFullYear();
    selects[1].options.length = 0;
    for (var month = 1; month <= 12; month++) {
        selects[1].options[selects[1].options.length] = new Option(month < 10 ? '0' + month : String(month), month);
    }
    selects[2].options.length = 0;
    for (var yr = Math.min(year - 2, y); yr <= Math.max(year, y); yr++) {
        selects[2].options[selects[2].options.length] = new Option(String(yr), yr);
    }
    selects[1].value = m;
    selects[2].value = y;
    fillDropDateDays(property, 'self');
    selects[0].value = d;
}

/* Refills the day list so that it has as many days as the chosen month of the chosen year. */
function fillDropDateDays(property, target) {
    var selects = dropDateSelects(property);
    var month = parseInt(selects[1].value, 10);
    var year = parseInt(selects[2].value, 10);
    var days = new Date(year, month, 0).getDate();
    var day = parseInt(selects[0].value, 10) || 1;
    selects[0].options.length = 0;
    for (var i = 1; i <= days; i++) {
        selects[0].options[selects[0].options.length] = new Option(String(i), i);
    }
    selects[0].value = Math.min(day, days);
}

/*
 * SSelectTag: typing on a focused select picks the first option whose text starts with what was typed;
 * the typed text is shown in the span <form bean>_<property> the tag writes before the select.
 */
function selectSpan(select) {
    var form = select.form;
    var bean = form ? (form.getAttribute('name') || form.id) : '';
    return document.getElementById(bean + '_' + select.name);
}

function selectKeyEventsHandler(select, event) {
    var key = event.keyCode || event.which;
    var typed = select.getAttribute('data-typed') || '';
    if (key === 8) {
        typed = typed.substring(0, typed.length - 1);
    } else if (key === 27) {
        typed = '';
    } else if (event.key && event.key.length === 1) {
        typed += event.key;
    } else {
        return;
    }
    select.setAttribute('data-typed', typed);
    var span = selectSpan(select);
    if (span) {
        span.innerHTML = '';
        span.appendChild(document.createTextNode(typed));
    }
    if (typed === '') {
        return;
    }
    var lower = typed.toLowerCase();
    for (var i = 0; i < select.options.length; i++) {
        if (select.options[i].text.toLowerCase().indexOf(lower) === 0) {
            select.selectedIndex = i;
            break;
        }
    }
}

function selectHideString(select) {
    select.setAttribute('data-typed', '');
    var span = selectSpan(select);
    if (span) {
        span.innerHTML = '';
    }
}

/*
 * The point-of-sale popup (selectPos.do, SelectPosDecorator) returns its choice to the page that opened it:
 * the opener's field posId gets the id, the field posName the name shown in the link of that id.
 */
function selItem(id) {
    var opener = window.opener || window.parent;
    var link = document.getElementById(String(id));
    var name = link ? (link.textContent || link.innerText) : '';
    var doc = opener.document;
    var ids = doc.getElementsByName('posId');
    for (var i = 0; i < ids.length; i++) {
        ids[i].value = id;
    }
    var names = doc.getElementsByName('posName');
    for (var j = 0; j < names.length; j++) {
        names[j].value = name;
    }
    if (window.opener) {
        window.close();
    }
}

/* Scripts of the account pages (password recovery, documents). */

/* Password recovery: the mailed links lead back to the page the request was made on. */
document.addEventListener('DOMContentLoaded', function () {
    var clientURL = document.getElementById('clientURL');
    if (clientURL) {
        clientURL.value = location.protocol + '//' + location.host + location.pathname;
    }
});

/* Documents: a file name (DownloadableFilesDecorator, a link with the file's id) downloads that file. */
document.addEventListener('click', function (e) {
    var link = e.target.closest ? e.target.closest('#file a[id]') : null;
    if (link) {
        e.preventDefault();
        location.href = 'downloadableFiles.do?id=' + encodeURIComponent(link.id);
    }
});

/* Scripts of the card pages (card list, card pickers, service picker). */

/* Card list: each online card's placeholder (CardUserDecorator) gets the card's limits from onlCardLimits.do. */
document.addEventListener('DOMContentLoaded', function () {
    var boxes = document.querySelectorAll('div.onllim[cardnum]');
    Array.prototype.forEach.call(boxes, function (box) {
        var xhr = new XMLHttpRequest();
        xhr.open('GET', 'onlCardLimits.do?cardnum=' + encodeURIComponent(box.getAttribute('cardnum')));
        xhr.onload = function () {
            if (xhr.status === 200) {
                box.insertAdjacentHTML('beforeend', xhr.responseText);
            }
        };
        xhr.send();
    });
});

/* Card list: the "in list" service filter is chosen in the services popup. */
function openServicesPopup() {
    window.open('selectServices.do', 'selectServices', 'width=400,height=500,scrollbars=yes');
}

/* Services popup: hands the ticked services to the card list as the "in list" filter. */
function returnServices(form) {
    var ids = [];
    var boxes = form.querySelectorAll('input[name=service]:checked');
    Array.prototype.forEach.call(boxes, function (box) {
        ids.push(box.value);
    });
    var doc = window.opener.document;
    doc.getElementsByName('srvList')[0].value = ids.join(',');
    doc.getElementsByName('serviceFilterID')[0].value = '-1';
    window.close();
}

/* Opens the one-card popup for a kind of card list (0 working, 1 with an electronic purse, 2 online, 3 blocked by user). */
function openCardPopup(filterType) {
    window.open('selectCard.do?filterType=' + filterType, 'selectCard', 'width=600,height=600,scrollbars=yes');
}

/* Opens the several-cards popup; allCards=true starts a new selection. */
function openCardsPopup(filterType) {
    window.open('selectCards.do?allCards=true&filterType=' + filterType, 'selectCards', 'width=800,height=600,scrollbars=yes');
}

/*
 * Several-cards popup: returns the comma list of the selected cards to the opener's fields
 * cardsForFilter (the list) and cardFilterCaption (a short caption), or to its setSelectedCards(list).
 */
function returnCards(list) {
    var opener = window.opener;
    if (opener.setSelectedCards) {
        opener.setSelectedCards(list);
    } else {
        var doc = opener.document;
        var cards = list === '' ? [] : list.split(',');
        var fields = doc.getElementsByName('cardsForFilter');
        for (var i = 0; i < fields.length; i++) {
            fields[i].value = list;
        }
        var captions = doc.getElementsByName('cardFilterCaption');
        for (var j = 0; j < captions.length; j++) {
            captions[j].value = cards.slice(0, 3).join(',') + (cards.length > 3 ? '...' : '');
        }
    }
    window.close();
}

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

/* Coupon pages: the AJAX calls of coupons.jsp, createCoupons.jsp and requestsCoupons.jsp.
   The pages set couponPhrases (the action's phraseMap) before this script runs. */

function couponPhrase(key) {
    return (window.couponPhrases && couponPhrases[key]) || key;
}

function couponAjax(method, url, params, done) {
    var xhr = new XMLHttpRequest();
    var body = null;
    if (params) {
        var parts = [];
        for (var name in params) {
            parts.push(encodeURIComponent(name) + '=' + encodeURIComponent(params[name]));
        }
        body = parts.join('&');
        if (method === 'GET') {
            url += (url.indexOf('?') < 0 ? '?' : '&') + body;
            body = null;
        }
    }
    xhr.open(method, url, true);
    if (body !== null) {
        xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
    }
    xhr.onload = function () {
        var data = null;
        try { data = JSON.parse(xhr.responseText); } catch (e) { data = null; }
        done(xhr.status, data);
    };
    xhr.send(body);
}

function couponText(value) {
    var div = document.createElement('div');
    div.textContent = value === null || value === undefined ? '' : String(value);
    return div.innerHTML;
}

function couponDate(millis) {
    if (millis === null || millis === undefined) return '';
    var d = new Date(millis);
    function two(n) { return (n < 10 ? '0' : '') + n; }
    return two(d.getDate()) + '.' + two(d.getMonth() + 1) + '.' + d.getFullYear();
}

/* Messages of a 400 answer (a list of ClientError). */
function couponErrors(data) {
    if (!data || !data.length) return couponPhrase('t$UnknownError');
    var texts = [];
    for (var i = 0; i < data.length; i++) texts.push(data[i].message);
    return texts.join('\n');
}

/* ---- coupons of a group (couponsByGroup.do), with block / resend per coupon on the requests page ---- */
function showGroupCoupons(groupId, target, withActions) {
    couponAjax('GET', 'couponsByGroup.do', {groupId: groupId}, function (status, list) {
        if (status !== 200 || !list) {
            target.innerHTML = couponText(couponPhrase('t$UnknownError'));
            return;
        }
        var html = '<table class="simple"><tr><th>№</th><th>' + couponText(couponPhrase('t$State'))
            + '</th><th>' + couponText(couponPhrase('t$Card')) + '</th><th>' + couponText(couponPhrase('t$DateService'))
            + '</th><th>' + couponText(couponPhrase('t$SumService')) + '</th>' + (withActions ? '<th></th>' : '') + '</tr>';
        for (var i = 0; i < list.length; i++) {
            var c = list[i];
            html += '<tr><td>' + couponText(c.publicNumber) + '</td><td>' + couponText(c.stateName) + '</td><td>'
                + couponText(c.cardNumber) + '</td><td>' + couponDate(c.dateService) + '</td><td>'
                + couponText(c.sumService) + '</td>';
            if (withActions) {
                html += '<td>';
                if (c.stateId === 0) {
                    html += '<a href="#" class="blockOne" couponId="' + couponText(c.id) + '">'
                        + couponText(couponPhrase('t$BlockCoupon')) + '</a> ';
                }
                html += '<a href="#" class="resendOne" couponId="' + couponText(c.id) + '">'
                    + couponText(couponPhrase('t$Resend')) + '</a></td>';
            }
            html += '</tr>';
        }
        target.innerHTML = html + '</table>';
    });
}

/* ---- blocking and sending again (requestsCoupons.jsp) ---- */
function blockCoupons(params, onDone) {
    couponAjax('POST', 'blockCoupon.do', params, function (status, data) {
        if (status === 200 && data && data.result === 'ok') {
            alert(couponPhrase('t$Blocked'));
        } else if (status === 200 && data && data.result === 'recall') {
            alert(couponPhrase('t$RequestAlreadySent'));
        } else {
            alert(couponPhrase('t$ErrorBlock'));
        }
        if (onDone) onDone();
    });
}

/* Reserves a one-time code number, asks for the code, then calls done(code). */
function askSecurityCode(done) {
    couponAjax('POST', 'securityNumber.do', null, function (status, data) {
        if (status !== 200 || !data) {
            alert(status === 400 ? couponErrors(data) : couponPhrase('t$CodeNotFound'));
            return;
        }
        var text = couponPhrase('t$EnterCode');
        text = text.indexOf('{0}') >= 0 ? text.replace('{0}', data.securityNumber) : text + ' ' + data.securityNumber;
        var code = prompt(couponPhrase('t$ConfirmOrder') + '\n' + text);
        if (code) done(code, data.securityNumber);
    });
}

function resendCoupons(params) {
    askSecurityCode(function (code) {
        params.securityCode = code;
        couponAjax('POST', 'resendsCoupon.do', params, function (status, data) {
            alert(status === 200 && data && data.result === 'ok' ? couponPhrase('t$SuccessSend') : couponPhrase('t$ErrorSend'));
        });
    });
}

document.addEventListener('click', function (e) {
    var link = e.target.closest ? e.target.closest('a') : null;
    if (!link) return;
    var href = link.getAttribute('href') || '';
    // coupons.jsp: show the coupons of the row's group
    if (link.className === 'groupCoupons') {
        e.preventDefault();
        showGroupCoupons(link.getAttribute('groupId'), document.getElementById('groupCoupons'), false);
        return;
    }
    // requestsCoupons.jsp: a request's links (CouponRequestDecorator) act on the request's group
    var row = link.closest('tr');
    if ((href.indexOf('?lockId=') === 0 || href.indexOf('?resendId=') === 0) && row) {
        e.preventDefault();
        var groupId = row.querySelector('[groupId]').getAttribute('groupId');
        if (href.indexOf('?lockId=') === 0) {
            if (confirm(couponPhrase('t$BlockGroupQuestion'))) blockCoupons({groupId: groupId});
        } else {
            resendCoupons({groupId: groupId});
        }
        return;
    }
    if (link.className === 'showRequest') {
        e.preventDefault();
        var id = link.getAttribute('groupId');
        var target = document.getElementById('groupCoupons');
        target.setAttribute('groupId', id);
        document.getElementById('copyGroup').href = 'createCoupons.do?copy=' + encodeURIComponent(id);
        document.getElementById('copyGroup').style.display = '';
        showGroupCoupons(id, target, true);
        return;
    }
    if (link.className === 'blockOne') {
        e.preventDefault();
        var box = document.getElementById('groupCoupons');
        blockCoupons({couponId: link.getAttribute('couponId')}, function () {
            showGroupCoupons(box.getAttribute('groupId'), box, true);
        });
        return;
    }
    if (link.className === 'resendOne') {
        e.preventDefault();
        resendCoupons({couponId: link.getAttribute('couponId')});
    }
});

/* ---- ordering coupons (createCoupons.jsp) ---- */
function couponForm() {
    return document.forms['createCouponsForm'];
}

/* Client price of the product (clientPrice.do) and the units of the nominal (couponNominalUnit.do). */
function couponProductChanged() {
    var form = couponForm();
    var productId = form.elements.productId.value;
    if (!productId) return;
    var fixPrice = form.elements.fixPrice && form.elements.fixPrice.checked;
    couponAjax('GET', 'clientPrice.do', {productId: productId}, function (status, data) {
        if (status === 200 && data && form.elements.price) form.elements.price.value = data.clientPrice;
    });
    var params = {productId: productId};
    if (fixPrice) params.fixPrice = '1';
    couponAjax('GET', 'couponNominalUnit.do', params, function (status, data) {
        if (status !== 200 || !data) return;
        var select = form.elements.typeLimitId;
        var unit = data.unitType;
        if (select && select.options) {
            for (var i = 0; i < select.options.length; i++) {
                var o = select.options[i];
                if (o.value === 'unitType') o.text = data.unitType;
                if (o.value === 'currencyType' && data.currencyType) o.text = data.currencyType;
            }
            select.disabled = !!fixPrice;
            if (!fixPrice && select.value === 'currencyType' && data.currencyType) unit = data.currencyType;
        }
        document.getElementById('nominalUnit').textContent = unit;
    });
}

/* Recipients whose name holds the typed text (holderCoupons.do). */
function couponFindHolders() {
    var form = couponForm();
    var box = document.getElementById('holderList');
    var text = form.elements.nameHolder.value;
    form.elements.holderId.value = '0';
    if (text.length < 1) { box.innerHTML = ''; return; }
    couponAjax('GET', 'holderCoupons.do', {substrName: text}, function (status, list) {
        if (status !== 200 || !list) { box.innerHTML = ''; return; }
        var html = '';
        for (var i = 0; i < list.length; i++) {
            html += '<div><a href="#" onclick="couponPickHolder(' + list[i].id + '); return false;">'
                + couponText(list[i].name) + ' ' + couponText(list[i].phone) + ' ' + couponText(list[i].email) + '</a></div>';
        }
        box.innerHTML = html;
    });
}

function couponFillHolder(h) {
    var form = couponForm();
    form.elements.holderId.value = h.id;
    form.elements.nameHolder.value = h.name;
    form.elements.phoneHolder.value = h.phone || '';
    form.elements.emailHolder.value = h.email || '';
    form.elements.sendToPhone.checked = !!h.phone;
    form.elements.sendToEmail.checked = !!h.email;
    document.getElementById('holderList').innerHTML = '';
}

function couponPickHolder(id) {
    couponAjax('GET', 'holderCoupons.do', {id: id}, function (status, h) {
        if (status === 200 && h) couponFillHolder(h);
    });
}

/* Opens the recipient box: a new recipient, or the chosen one to edit. */
function couponEditHolder(isNew) {
    var form = couponForm();
    var box = document.getElementById('holderEdit');
    var id = isNew ? '-1' : form.elements.holderId.value;
    if (!isNew && (id === '0' || id === '')) return;
    box.style.display = '';
    box.querySelector('.caption').textContent = couponPhrase(isNew ? 't$AddHolder' : 't$EditHolder');
    box.querySelector('[name=hId]').value = id;
    box.querySelector('[name=hName]').value = isNew ? '' : form.elements.nameHolder.value;
    box.querySelector('[name=hPhone]').value = isNew ? '' : form.elements.phoneHolder.value;
    box.querySelector('[name=hEmail]').value = isNew ? '' : form.elements.emailHolder.value;
    box.querySelector('.error').textContent = '';
}

function couponSaveHolder() {
    var box = document.getElementById('holderEdit');
    couponAjax('POST', 'addHolder.do', {
        id: box.querySelector('[name=hId]').value,
        name: box.querySelector('[name=hName]').value,
        phone: box.querySelector('[name=hPhone]').value,
        email: box.querySelector('[name=hEmail]').value
    }, function (status, data) {
        if (status === 200 && data) {
            couponFillHolder(data);
            box.style.display = 'none';
        } else {
            box.querySelector('.error').textContent = couponPhrase('t$AddReceiverError') + ' '
                + (status === 400 ? couponErrors(data) : couponPhrase('t$UnknownError'));
        }
    });
}

/* Sends the order: a one-time code number is reserved, the code typed in is posted with oper=send. */
function couponSendOrder() {
    askSecurityCode(function (code) {
        var form = document.forms['sendOrderForm'];
        form.elements.securityCode.value = code;
        form.submit();
    });
}

/* Scripts of the SMS notice pages (noticeManager.do, noticeHolder.do, noticeHolderCoupons.do). */

/* A translated phrase the action put in the page (phraseMap, key "t$..."). */
function phrase(key) {
    var span = document.querySelector('#phrases [data-key="' + key + '"]');
    return span ? span.textContent : key;
}

/* A refusal (403, the no-rights page) is shown with that page's message; other answers go to done. */
function answered(xhr, done) {
    if (xhr.status === 403) {
        alert(new DOMParser().parseFromString(xhr.responseText, 'text/html').querySelector('h1').textContent);
    } else {
        done(xhr.status, xhr.responseText);
    }
}

/* Sends a request with a JSON body (or none); done(status, responseText) when it answers. */
function sendJson(method, url, data, done) {
    var xhr = new XMLHttpRequest();
    xhr.open(method, url, true);
    xhr.setRequestHeader('Content-Type', 'application/json; charset=UTF-8');
    xhr.onreadystatechange = function () {
        if (xhr.readyState === 4) {
            answered(xhr, done);
        }
    };
    xhr.send(data === null ? null : JSON.stringify(data));
}

/* The messages of a 400 answer with a JSON list of ClientError, shown in the given element. */
function showErrors(elementId, status, text, fallbackKey) {
    var messages = [];
    try {
        JSON.parse(text).forEach(function (error) { messages.push(error.message); });
    } catch (e) {
        messages.push(phrase(fallbackKey));
    }
    document.getElementById(elementId).textContent = messages.join(' ');
}

/* Saves the checked notice types: kind is manager, holder or holderCoupons. */
function saveNotices(kind) {
    var selected = [];
    document.querySelectorAll('#notices input[name=notice]').forEach(function (box) {
        if (box.checked) {
            selected.push(box.value);
        }
    });
    var names = {manager: 'Managers', holder: 'Holders', holderCoupons: 'CouponHolders'};
    sendJson('POST', 'selectNotice.do?' + kind, selected, function (status) {
        alert(phrase((status === 200 ? 't$NoticeSavedFor' : 't$NoticeSaveErrorFor') + names[kind]));
    });
}

/* Fleet managers: the form for a new one (id null) or one read from getFleetManager.do. */
function editManager(id) {
    document.getElementById('managerErrors').textContent = '';
    if (id === null) {
        document.getElementById('managerFormTitle').textContent = phrase('t$AddManager');
        document.getElementById('managerId').value = '';
        document.getElementById('managerName').value = '';
        document.getElementById('managerPhone').value = '';
        document.getElementById('managerForm').style.display = 'block';
        return;
    }
    sendJson('GET', 'getFleetManager.do?id=' + encodeURIComponent(id), null, function (status, text) {
        if (status !== 200) {
            alert(phrase('t$FleetManagerInfoError'));
            return;
        }
        var manager = JSON.parse(text);
        document.getElementById('managerFormTitle').textContent = phrase('t$EditManager');
        document.getElementById('managerId').value = manager.id;
        document.getElementById('managerName').value = manager.nameManager;
        document.getElementById('managerPhone').value = manager.phoneNumber;
        document.getElementById('managerForm').style.display = 'block';
    });
}

function saveManager() {
    var manager = {
        nameManager: document.getElementById('managerName').value,
        phoneNumber: document.getElementById('managerPhone').value
    };
    var id = document.getElementById('managerId').value;
    if (id !== '') {
        manager.id = Number(id);
    }
    sendJson('POST', 'insFleetManager.do', manager, function (status, text) {
        if (status === 200) {
            window.location.reload();
        } else {
            showErrors('managerErrors', status, text, 't$FleetManagerInfoError');
        }
    });
}

function deleteManager(id) {
    if (confirm(phrase('t$DelManager'))) {
        sendJson('POST', 'delFleetManager.do', String(id), function (status) {
            if (status === 200) {
                window.location.reload();
            } else {
                alert(phrase('t$FleetManagerDeleteError') + ' ' + status);
            }
        });
    }
}

/* Card holders: the phone of a card read from getHolderDetails.do, saved or removed. */
function editHolderPhone(cardNumber) {
    document.getElementById('holderErrors').textContent = '';
    sendJson('GET', 'getHolderDetails.do?cardNumber=' + encodeURIComponent(cardNumber), null, function (status, text) {
        if (status !== 200) {
            alert(phrase('t$CardHolderInfoSaveError'));
            return;
        }
        var holder = JSON.parse(text);
        window.currentHolder = holder;
        document.getElementById('holderCard').textContent = holder.cardNumber;
        document.getElementById('holderName').textContent = holder.nameHolder || '';
        document.getElementById('holderPhone').value = holder.phoneNumber || '';
        document.getElementById('holderForm').style.display = 'block';
    });
}

function savePhoneHolder() {
    var holder = window.currentHolder;
    holder.phoneNumber = document.getElementById('holderPhone').value;
    sendJson('POST', 'savePhoneHolder.do', holder, function (status, text) {
        if (status === 200) {
            window.location.reload();
        } else {
            showErrors('holderErrors', status, text, 't$CardHolderInfoSaveError');
        }
    });
}

function deleteHolderPhone(cardNumber) {
    if (confirm(phrase('t$DelHolderPhone').replace('{0}', cardNumber))) {
        sendJson('POST', 'delHolderPhone.do', cardNumber, function (status) {
            if (status === 200) {
                window.location.reload();
            } else {
                alert(phrase('t$HolderPhoneDeleteError') + ' ' + status);
            }
        });
    }
}

document.addEventListener('click', function (e) {
    var link = e.target.closest ? e.target.closest('.editManager, .delManager, .editHolderPhone, .delHolderPhone') : null;
    if (!link) {
        return;
    }
    e.preventDefault();
    switch (link.className) {
        case 'editManager': editManager(link.getAttribute('data-id')); break;
        case 'delManager': deleteManager(link.getAttribute('data-id')); break;
        case 'editHolderPhone': editHolderPhone(link.getAttribute('data-card')); break;
        default: deleteHolderPhone(link.getAttribute('data-card'));
    }
});

/* Scripts of the mobile-app users page (mobileUsers.do) and the API keys page (api.do). */

/* Posts a form body to an endpoint; done(status, responseText) when it answers. */
function postForm(url, params, done) {
    var xhr = new XMLHttpRequest();
    xhr.open('POST', url, true);
    xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');
    xhr.onreadystatechange = function () {
        if (xhr.readyState === 4) {
            answered(xhr, done);
        }
    };
    var body = [];
    for (var name in params) {
        body.push(encodeURIComponent(name) + '=' + encodeURIComponent(params[name]));
    }
    xhr.send(body.join('&'));
}

/* API keys: the new key comes back as a JSON string and is shown once. */
function showApiKey(status, text, errorKey) {
    if (status !== 200) {
        alert(phrase(errorKey));
        return;
    }
    var box = document.getElementById('apiKey');
    box.innerHTML = '';
    box.appendChild(document.createTextNode(phrase('t$CopyApiKeyMessage') + ': '));
    var key = document.createElement('b');
    key.textContent = JSON.parse(text);
    box.appendChild(key);
    var ok = document.createElement('button');
    ok.type = 'button';
    ok.textContent = phrase('t$OK');
    ok.onclick = function () { window.location.reload(); };
    box.appendChild(ok);
    box.style.display = 'block';
}

function generateApiKey() {
    if (confirm(phrase('t$CreateApiKey'))) {
        postForm('generateApiKey.do', {}, function (status, text) { showApiKey(status, text, 't$CreateApiKeyError'); });
    }
}

function reuseApiKey() {
    if (confirm(phrase('t$ReuseApiKey'))) {
        postForm('reuseApiKey.do', {}, function (status, text) { showApiKey(status, text, 't$CreateApiKeyError'); });
    }
}

function deleteApiKey() {
    if (confirm(phrase('t$DelApiKey'))) {
        postForm('deleteApiKey.do', {}, function (status) {
            if (status !== 200) {
                alert(phrase('t$DelApiKeyError'));
            } else {
                window.location.reload();
            }
        });
    }
}

/* Mobile users: the links MobileUserDecorator writes (attribute userName). */
function askPassword(titleKey) {
    var password = prompt(phrase(titleKey) + '. ' + phrase('t$EnterPassword'), '');
    if (password === null) {
        return null;
    }
    if (password === '') {
        alert(phrase('t$PasswordRequired'));
        return null;
    }
    return password;
}

document.addEventListener('click', function (e) {
    var link = e.target.closest ? e.target.closest('.enableMobileUser, .disableMobileUser, .setNewPassword') : null;
    if (!link) {
        return;
    }
    var id = link.getAttribute('userName');
    var password;
    if (link.className === 'enableMobileUser') {
        password = askPassword('t$CreationPassword');
        if (password !== null) {
            postForm('addMobileUser.do', {id: id, password: password}, function (status) {
                if (status !== 200) {
                    alert(phrase('t$ErrorCreateLogin'));
                } else {
                    window.location.reload();
                }
            });
        }
    } else if (link.className === 'disableMobileUser') {
        if (confirm(phrase('t$DenyAccess').replace('{0}', id))) {
            postForm('delMobileUser.do', {id: id}, function (status) {
                if (status !== 200) {
                    alert(phrase('t$ErrorDeleteLogin'));
                } else {
                    window.location.reload();
                }
            });
        }
    } else {
        password = askPassword('t$ChangingPassword');
        if (password !== null) {
            postForm('changeMobileUserPassword.do', {id: id, password: password}, function (status) {
                alert(phrase(status === 200 ? 't$PasswordChanged' : 't$ErrorChangePass'));
            });
        }
    }
});
