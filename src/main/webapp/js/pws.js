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
 * arguments), a field holderName and an element with id cardHolder get the holder's name.
 */
function win(card, holder) {
    var opener = window.opener || window.parent;
    var id = (card === undefined) ? '-1000' : String(card);
    var name = (holder === undefined) ? '' : holder;
    var doc = opener.document;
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

/* ADropDateTag without simpleRendering: its three selects (day, month, year) named <property>_$date. */
function dropDateSelects(property) {
    return document.getElementsByName(property + '_$date');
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
