/* The data-entry page: the toolbar, the cell editors of the write grid, rows added and deleted, checking and submitting. */
Ext.onReady(function() {
	pageToolbar = new Ext.toolbar.Toolbar({region: 'north'});
	${toolbarButtons}
	pageToolbar.add({text: 'Save', tooltip: 'Keep the entered values on the server without submitting them', handler: saveReport});
	new Ext.container.Viewport({
		layout: 'border',
		items: [pageToolbar, {region: 'center', contentEl: 'contentDIV', scrollable: true}]
	});
	document.addEventListener('click', FR.cellClicked);
	Ext.util.CSS.createStyleSheet('input.fr-editor, select.fr-editor { width: 100%; box-sizing: border-box; }');
});

FR.reportIndex = 0;

// after each load of a sheet's grid: the item lists of its editors, and the verify button
FR.writeLoad = FR.load;
FR.load = function(params, id, callback) {
	FR.writeLoad(params, id, function() {
		var m = /op=write_readContent&reportIndex=(\d+)/.exec(params);
		if (m) {
			FR.reportIndex = parseInt(m[1], 10);
			FR.selected = null;
			FR.enableRowButtons(null);
			var sheet = document.getElementById('sheet-' + FR.reportIndex);
			if (window.verifyReportButton) {
				verifyReportButton.setDisabled(!sheet || sheet.getAttribute('vv') != 'true');
			}
			Ext.Ajax.request({url: FR.url('op=text'), success: function(response) {
				(0, eval)(response.responseText);
			}});
		}
		if (callback) {
			callback();
		}
	});
};

FR.message = function(text) {
	if (messageItem) {
		messageItem.setText(Ext.String.htmlEncode(text));
	}
};

FR.refuse = function(text) {
	FR.message(text);
	Ext.Msg.alert('Not accepted', Ext.String.htmlEncode(text));
};

// "B3-0" gives {column: 1, row: 2}
FR.columnRow = function(td) {
	var m = /^([A-Z]+)(\d+)-\d+$/.exec(td.id);
	var column = 0;
	for (var i = 0; i < m[1].length; i++) {
		column = column * 26 + m[1].charCodeAt(i) - 64;
	}
	return {column: column - 1, row: parseInt(m[2], 10) - 1};
};

FR.items = function(td) {
	return FR[td.getAttribute('map')] || [];
};

FR.itemText = function(td, value) {
	var items = FR.items(td), keys = value === '' ? [] : value.split(','), texts = [];
	for (var i = 0; i < keys.length; i++) {
		var text = keys[i];
		for (var j = 0; j < items.length; j++) {
			if (items[j][0] == keys[i]) {
				text = items[j][1];
			}
		}
		texts.push(text);
	}
	return texts.join(',');
};

FR.pad = function(n) {
	return (n < 10 ? '0' : '') + n;
};

// a date in the cell's pattern (yyyy, MM, dd, HH, mm, ss)
FR.formatDate = function(date, pattern) {
	return pattern.replace('yyyy', date.getFullYear()).replace('MM', FR.pad(date.getMonth() + 1)).replace('dd', FR.pad(date.getDate()))
		.replace('HH', FR.pad(date.getHours())).replace('mm', FR.pad(date.getMinutes())).replace('ss', FR.pad(date.getSeconds()));
};

FR.parseDate = function(text) {
	var m = /^(\d{4})-(\d{2})-(\d{2})/.exec(text || '');
	return m ? new Date(parseInt(m[1], 10), parseInt(m[2], 10) - 1, parseInt(m[3], 10)) : null;
};

FR.editable = function(td) {
	return td && td.tagName == 'TD' && td.getAttribute('editor') && td.getAttribute('editable') != 'false'
		&& /^table-\d+$/.test(td.parentNode.parentNode.parentNode.id);
};

FR.enableRowButtons = function(td) {
	if (window.appendReportRowButton) {
		appendReportRowButton.setDisabled(!td || td.getAttribute('ap') != 'row');
	}
	if (window.deleteReportRowButton) {
		deleteReportRowButton.setDisabled(!td || td.getAttribute('del') != 'row');
	}
};

FR.cellClicked = function(e) {
	var td = e.target;
	while (td && td.tagName != 'TD') {
		td = td.parentNode;
	}
	if (!td || !/^[A-Z]+\d+-\d+$/.test(td.id) || FR.editor && FR.editor.td == td) {
		return;
	}
	if (FR.editor && !FR.commitEditor()) {
		return;
	}
	if (FR.selected) {
		FR.selected.style.outline = '';
	}
	FR.selected = td;
	td.style.outline = '2px solid #3070d0';
	FR.enableRowButtons(td);
	if (FR.editable(td)) {
		FR.openEditor(td);
	}
};

// the editor of the cell, put into the cell itself
FR.openEditor = function(td) {
	var type = td.getAttribute('editor'), value = td.getAttribute('cv') || '';
	if (type == 'file') {
		showDialogButtonAction(FR.url('op=dialog_readUploadDialog&reportIndex=' + FR.reportIndex
			+ '&column=' + FR.columnRow(td).column + '&row=' + FR.columnRow(td).row), 420, 180);
		return;
	}
	var html, items = FR.items(td);
	if (type == 'comboBox') {
		html = '<select class="fr-editor"><option value=""></option>';
		for (var i = 0; i < items.length; i++) {
			html += '<option value="' + Ext.String.htmlEncode(items[i][0]) + '"' + (items[i][0] == value ? ' selected' : '') + '>'
				+ Ext.String.htmlEncode(items[i][1]) + '</option>';
		}
		html += '</select>';
	} else if (type == 'rfld' || type == 'cbfld') {
		var keys = value.split(',');
		html = '<span class="fr-editor">';
		for (var j = 0; j < items.length; j++) {
			html += '<label><input type="' + (type == 'rfld' ? 'radio' : 'checkbox') + '" name="fr-' + td.id + '" value="'
				+ Ext.String.htmlEncode(items[j][0]) + '"' + (keys.indexOf(String(items[j][0])) >= 0 ? ' checked' : '') + '>'
				+ Ext.String.htmlEncode(items[j][1]) + '</label> ';
		}
		html += '</span>';
	} else if (type == 'date') {
		var date = FR.parseDate(value);
		html = '<input type="date" class="fr-editor" value="' + (date ? FR.formatDate(date, 'yyyy-MM-dd') : '') + '">';
	} else {
		html = '<input type="text" class="fr-editor" value="' + Ext.String.htmlEncode(value) + '">';
	}
	FR.editor = {td: td, html: td.innerHTML};
	td.innerHTML = html;
	var input = td.querySelector('.fr-editor');
	if (input.focus) {
		input.focus();
	}
	input.addEventListener('keydown', function(e) {
		if (e.keyCode == 13) {
			FR.commitEditor();
		} else if (e.keyCode == 27) {
			FR.cancelEditor();
		}
	});
};

FR.cancelEditor = function() {
	if (FR.editor) {
		FR.editor.td.innerHTML = FR.editor.html;
		FR.editor = null;
	}
};

// the value the editor holds; its check; null when it is refused
FR.editorValue = function(td) {
	var type = td.getAttribute('editor');
	if (type == 'rfld' || type == 'cbfld') {
		var boxes = td.querySelectorAll('input'), keys = [];
		for (var i = 0; i < boxes.length; i++) {
			if (boxes[i].checked) {
				keys.push(boxes[i].value);
			}
		}
		return keys.join(',');
	}
	var text = Ext.String.trim(td.querySelector('.fr-editor').value);
	if (type == 'text') {
		if (text === '' && td.getAttribute('blank') == 'false') {
			FR.refuse('This cell may not be left empty.');
			return null;
		}
		if (text !== '' && td.getAttribute('regex') && !new RegExp(td.getAttribute('regex')).test(text)) {
			FR.refuse(td.getAttribute('emsg') || 'The text does not match the pattern ' + td.getAttribute('regex') + '.');
			return null;
		}
	} else if (type == 'number' && text !== '') {
		var number = Number(text), dec = parseInt(td.getAttribute('dec') || '16', 10);
		if (isNaN(number)) {
			FR.refuse('"' + text + '" is not a number.');
			return null;
		}
		if (td.getAttribute('mxv') && number > parseFloat(td.getAttribute('mxv'))) {
			FR.refuse('The largest value allowed is ' + parseFloat(td.getAttribute('mxv')) + '.');
			return null;
		}
		if (td.getAttribute('mnv') && number < parseFloat(td.getAttribute('mnv'))) {
			FR.refuse('The smallest value allowed is ' + parseFloat(td.getAttribute('mnv')) + '.');
			return null;
		}
		if (text.indexOf('.') >= 0 && text.length - text.indexOf('.') - 1 > dec) {
			FR.refuse(dec == 0 ? 'Only whole numbers are allowed.' : 'At most ' + dec + ' decimal places are allowed.');
			return null;
		}
	}
	return text;
};

// takes the editor's value into the cell; false when it is refused (the cell keeps its value)
FR.commitEditor = function() {
	var td = FR.editor.td, value = FR.editorValue(td);
	if (value === null) {
		FR.cancelEditor();
		return false;
	}
	FR.editor = null;
	FR.setCellValue(td, value);
	return true;
};

FR.setCellValue = function(td, value) {
	var type = td.getAttribute('editor'), fmt = td.getAttribute('fmt') || '', text = value;
	if (type == 'comboBox' || type == 'rfld' || type == 'cbfld') {
		text = FR.itemText(td, value);
	} else if (type == 'date' && value !== '') {
		text = FR.formatDate(FR.parseDate(value), fmt.charAt(0) == 'D' ? fmt.substring(1) : 'yyyy-MM-dd');
	} else if (type == 'number' && value !== '' && td.getAttribute('dec') && td.getAttribute('dec') != '0') {
		text = Number(value).toFixed(Math.min(parseInt(td.getAttribute('dec'), 10), 2));
	}
	td.setAttribute('cv', value);
	td.setAttribute('dirty', 'true');
	td.innerHTML = Ext.String.htmlEncode(text);
	FR.message('');
};

// the picture uploaded into a cell (called by the upload dialog)
FR.setUploadedImage = function(reportIndex, column, row, url) {
	var name = '';
	for (var c = column + 1; c > 0; c = Math.floor((c - 1) / 26)) {
		name = String.fromCharCode(65 + (c - 1) % 26) + name;
	}
	var td = document.getElementById(name + (row + 1) + '-' + reportIndex);
	if (td) {
		td.innerHTML = '<img src="' + url + '" style="max-width:100%;max-height:100%">';
	}
	FR.closeDialog();
};

// text for XML, in ASCII (other characters as references)
FR.xmlText = function(text) {
	return String(text).replace(/[&<>"]/g, function(c) {
		return {'&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;'}[c];
	}).replace(/[^\x20-\x7e]/g, function(c) {
		return '&#' + c.charCodeAt(0) + ';';
	});
};

// the changed cells of the current sheet as a report (reportXML), posted back into the filled report
FR.reportXML = function() {
	var tds = document.querySelectorAll('#table-' + FR.reportIndex + ' td[dirty]');
	if (tds.length == 0) {
		return '';
	}
	var xml = '<WorkBook>';
	for (var i = 0; i < FR.reportIndex; i++) {
		xml += '<Report class="com.fr.report.WorkSheet" name="' + i + '"></Report>';
	}
	xml += '<Report class="com.fr.report.WorkSheet" name="' + FR.reportIndex + '"><CellElementList>';
	for (var j = 0; j < tds.length; j++) {
		var td = tds[j], cr = FR.columnRow(td), value = td.getAttribute('cv'), type = td.getAttribute('editor');
		xml += '<C c="' + cr.column + '" r="' + cr.row + '">';
		if (value !== '') {
			if (type == 'number') {
				xml += '<O t="' + (/^-?\d+$/.test(value) ? 'Integer' : 'Double') + '">' + Number(value) + '</O>';
			} else if (type == 'date') {
				xml += '<O t="Date">' + FR.parseDate(value).getTime() + '</O>';
			} else {
				xml += '<O t="String">' + FR.xmlText(value) + '</O>';
			}
		}
		xml += '</C>';
	}
	return xml + '</CellElementList></Report></WorkBook>';
};

// a request to the server with the changed cells posted along
FR.post = function(params, success) {
	if (FR.editor && !FR.commitEditor()) {
		return;
	}
	Ext.Ajax.request({
		url: FR.url(params),
		method: 'POST',
		params: {reportXML: FR.reportXML()},
		success: function(response) {
			var tds = document.querySelectorAll('td[dirty]');
			for (var i = 0; i < tds.length; i++) {
				tds[i].removeAttribute('dirty');
			}
			success(response.responseText);
		},
		failure: function(response) {
			FR.refuse('The server answered ' + response.status + '.');
		}
	});
};

FR.rowData = function(op) {
	var td = FR.selected;
	if (!td) {
		return;
	}
	var cr = FR.columnRow(td);
	FR.post('op=' + op + '&reportIndex=' + FR.reportIndex + '&column=' + cr.column + '&row=' + cr.row, function(text) {
		if (text) {
			FR.refuse(text);
		}
		FR.showSheet(FR.reportIndex);
	});
};

function appendReportRow() { FR.rowData('write_appendData'); }
function appendReportColumn() { FR.rowData('write_appendData'); }
function deleteReportRow() { FR.rowData('write_deleteData'); }
function deleteReportColumn() { FR.rowData('write_deleteData'); }

// every required cell has a value; the first empty one is shown
FR.checkRequired = function() {
	var tds = document.querySelectorAll('#table-' + FR.reportIndex + ' td[blank=false]');
	for (var i = 0; i < tds.length; i++) {
		if ((tds[i].getAttribute('cv') || '') === '') {
			tds[i].style.outline = '2px solid red';
			FR.refuse('Cell ' + tds[i].id.split('-')[0] + ' may not be left empty.');
			return false;
		}
	}
	return true;
};

// checks the entered data with the report's verifiers; then calls next when all pass
FR.verify = function(next) {
	FR.post('op=verify', function() {
		Ext.Ajax.request({url: FR.url('op=dialog_verify_result'), success: function(response) {
			var results = (new Function('return ' + response.responseText))();
			if (results.length > 0) {
				FR.message(results[0].msg);
				showDialogButtonAction(FR.url('op=dialog_verify'), 460, 240);
			} else {
				next();
			}
		}});
	});
};

function verifyReport() {
	FR.verify(function() {
		FR.message('Every check passed.');
		Ext.Msg.alert('Verify', 'Every check passed.');
	});
}

function writeReport() {
	if (FR.editor && !FR.commitEditor() || !FR.checkRequired()) {
		return;
	}
	FR.verify(function() {
		Ext.Ajax.request({url: FR.url('op=dialog_writeContent'), method: 'POST', success: function(response) {
			FR.message(response.responseText);
			Ext.Msg.alert('Submit', Ext.String.htmlEncode(response.responseText));
		}});
	});
}

function saveReport() {
	FR.post('op=dialog_saveContent', function(text) {
		FR.message(text);
	});
}
