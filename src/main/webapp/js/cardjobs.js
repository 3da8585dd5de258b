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
