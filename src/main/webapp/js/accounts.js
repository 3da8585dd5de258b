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
