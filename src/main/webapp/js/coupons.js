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
    if (href.indexOf('?lockId=') === 0 && row) {
        e.preventDefault();
        var groupId = row.querySelector('[groupId]').getAttribute('groupId');
        if (link.textContent === couponPhrase('t$Block')) {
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
