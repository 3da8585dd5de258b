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
