/* Scripts of the SMS notice pages (noticeManager.do, noticeHolder.do, noticeHolderCoupons.do). */

/* A translated phrase the action put in the page (phraseMap, key "t$..."). */
function phrase(key) {
    var span = document.querySelector('#phrases [data-key="' + key + '"]');
    return span ? span.textContent : key;
}

/* Sends a request with a JSON body (or none); done(status, responseText) when it answers. */
function sendJson(method, url, data, done) {
    var xhr = new XMLHttpRequest();
    xhr.open(method, url, true);
    xhr.setRequestHeader('Content-Type', 'application/json; charset=UTF-8');
    xhr.onreadystatechange = function () {
        if (xhr.readyState === 4) {
            done(xhr.status, xhr.responseText);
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
