/* Loads the report into ${container}: first the parameter form when the report has one, then the pages (or sheets). */
Ext.onReady(function() {
	var isWrite = ${isWrite}, isSheet = ${isSheet};
	var sheetnames = ${sheetnames};
	var widgets = ${widgets};

	function showSheet(i) {
		FR.load(isWrite ? 'op=write_readContent&reportIndex=' + i : 'op=sheet_content&sheetIndex=' + i, 'frSheet');
	}

	function loadReport() {
		if (isWrite || isSheet) {
			var tabs = [];
			for (var i = 0; i < sheetnames.length; i++) {
				tabs.push('<a href="javascript:void(0)" onclick="FR.showSheet(' + i + ')">' + Ext.String.htmlEncode(sheetnames[i]) + '</a>');
			}
			document.getElementById('${container}').innerHTML = '<div class="fr-tabs">' + tabs.join(' | ') + '</div><div id="frSheet"></div>';
			FR.showSheet = showSheet;
			showSheet(0);
		} else {
			loadReportPage(0);
		}
	}

	if (widgets.length == 0) {
		loadReport();
		return;
	}
	var form = new Ext.form.Panel({bodyPadding: 8, defaults: {anchor: '100%'}, layout: {type: 'table', columns: ${columns}}, items: widgets});
	var win = new Ext.window.Window({
		title: 'Parameters',
		width: ${dialogWidth},
		layout: 'fit',
		closable: false,
		items: form,
		buttons: [{
			text: 'OK',
			handler: function() {
				Ext.Ajax.request({
					url: FR.url('op=dialog_parameters'),
					params: form.getForm().getValues(),
					success: function() {
						if (${showType} != 1) {
							win.hide();
						}
						loadReport();
					}
				});
			}
		}]
	});
	win.show();
	if (${direct}) {
		loadReport();
	}
});
