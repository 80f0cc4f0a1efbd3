/* The browser side of the report pages: Ext JS 6 with the older calls the server writes, and the actions of the toolbar and the links. */
var FR = window.FR || {};
FR.servletURL = '${ServletURL}';

// the older Ext calls the server writes
Ext.Toolbar.Button = function(config) {
	return new Ext.button.Button(config);
};
Ext.override(Ext.toolbar.Toolbar, {
	addButton: function(button) {
		return this.add(button);
	},
	addSeparator: function() {
		return this.add('-');
	}
});

var pageToolbar, pageIndexTextItem, messageItem;
var currentPageIndex = 0, reportTotalPage = 0;

FR.url = function(params) {
	return FR.servletURL + '?sessionID=' + sessionID + '&' + params;
};

// puts the HTML into the element and runs its scripts
FR.setHtml = function(id, html) {
	var scripts = [];
	html = html.replace(/<script[^>]*>([\s\S]*?)<\/script>/gi, function(all, code) {
		scripts.push(code);
		return '';
	});
	document.getElementById(id).innerHTML = html;
	for (var i = 0; i < scripts.length; i++) {
		(0, eval)(scripts[i]);
	}
};

FR.load = function(params, id, callback) {
	Ext.Ajax.request({
		url: FR.url(params),
		method: 'GET',
		success: function(response) {
			FR.setHtml(id, response.responseText);
			if (callback) {
				callback();
			}
		}
	});
};

function loadReportPage(pn) {
	FR.load('op=page_content&pn=' + pn, 'contentDIV', function() {
		if (pageIndexTextItem) {
			pageIndexTextItem.setValue((currentPageIndex + 1) + '/' + reportTotalPage);
		}
	});
}

function gotoFirstPage() { loadReportPage(0); }
function gotoPreviousPage() { loadReportPage(Math.max(currentPageIndex - 1, 0)); }
function gotoNextPage() { loadReportPage(currentPageIndex + 1); }
function gotoLastPage() { loadReportPage(reportTotalPage > 0 ? reportTotalPage - 1 : 2147483647); }

function showDialogButtonAction(url, width, height) {
	FR.dialog = new Ext.window.Window({
		width: width || 460,
		height: height || 360,
		modal: true,
		layout: 'fit',
		html: '<iframe src="' + url + '" style="width:100%;height:100%;border:0"></iframe>'
	});
	FR.dialog.show();
}

FR.closeDialog = function() {
	if (FR.dialog) {
		FR.dialog.close();
		FR.dialog = null;
	}
};

// the page's reportSettings (the name its page settings are saved under) goes on to the dialog
function pageSetup() {
	var rs = /[?&]reportSettings=[^&]*/.exec(window.location.search);
	showDialogButtonAction(FR.url('op=dialog_readPageSetupDialog' + (rs ? '&' + rs[0].substring(1) : '')));
}
function printReportClient() { window.open(FR.url('op=export&format=PDF')); }
function printReportServer() { showDialogButtonAction(FR.url('op=dialog_readPrintServerDialog&pn=' + currentPageIndex)); }
function exportReportToPDF() { window.location = FR.url('op=export&format=PDF'); }
function exportReportToExcel() { window.location = FR.url('op=export&format=Excel'); }
function exportReport() { showDialogButtonAction(FR.url('op=dialog_readExportDialog')); }
function emailReport() { showDialogButtonAction(FR.url('op=dialog_readEmailDialog'), 460, 420); }

function doHyperlink(url, target, features) {
	window.open(url, target || '_blank', features || '');
}

// several links of one cell: the reader picks one (content is name,,.,,url,,.,,target,,.,,features repeated)
function doDialogHyperlink(content) {
	showDialogButtonAction(FR.url('op=dialog_hyperlink&content=' + encodeURIComponent(content)));
}
