/* Scripts of the mobile-app users page (mobileUsers.do) and the API keys page (api.do). */

/* A translated phrase the action put in the page (phraseMap, key "t$..."). */
function phrase(key) {
    var span = document.querySelector('#phrases [data-key="' + key + '"]');
    return span ? span.textContent : key;
}

/* Posts a form body to an endpoint; done(status, responseText) when it answers. */
function postForm(url, params, done) {
    var xhr = new XMLHttpRequest();
    xhr.open('POST', url, true);
    xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');
    xhr.onreadystatechange = function () {
        if (xhr.readyState === 4) {
            done(xhr.status, xhr.responseText);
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
