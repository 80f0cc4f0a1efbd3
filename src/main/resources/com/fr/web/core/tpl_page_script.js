Ext.onReady(function() {
	pageToolbar = new Ext.toolbar.Toolbar({region: '${toolbarPosition}', vertical: '${toolbarPosition}' == 'west' || '${toolbarPosition}' == 'east'});
	${toolbarButtons}
	new Ext.container.Viewport({
		layout: 'border',
		items: [pageToolbar, {region: 'center', contentEl: 'contentDIV', scrollable: true}]
	});
});
