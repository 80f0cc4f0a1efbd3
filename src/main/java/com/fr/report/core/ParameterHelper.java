/*
 * Collects Parameter objects from the parts of a report (server-wide globals, report parameter
 * attributes, write-back submitters, cell highlights, cell values and chart or inline table data)
 * by appending to a list the caller supplies, which is never cleared or deduplicated here. Named
 * table data and named dictionary maps are resolved through the context's datasource manager and
 * cached in caller-supplied maps keyed by name, so passing the same maps across many cells gives
 * every user of one name the same object. The resolved objects are also written back into cells,
 * combo box editors, chart definitions and TableDataMaps, so these calls change the report as well
 * as filling the list. cloneParameters copies a parameter array.
 */
package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.chart.core.ChartPainter;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.UpdateInsertRow;
import com.fr.data.condition.Condition;
import com.fr.data.condition.LiteConditionUtils;
import com.fr.data.core.DataUtils;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.impl.NameMap;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.TableDataMap;
import com.fr.report.CellElement;
import com.fr.report.ReportParameterAttr;
import com.fr.report.ReportWriteAttr;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.ComboBoxCellEditorDef;
import com.fr.report.highlight.AbstractHighlight;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.painter.core.ConditionGroup;
import com.fr.report.painter.core.DSColumn;
import com.fr.report.painter.core.DefaultGroupCalculator;
import com.fr.report.painter.core.GroupAttr;
import com.fr.report.parameter.DefaultParameter;
import com.fr.report.parameter.Parameter;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.Submiter;
import com.fr.web.config.ServerConfigManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** 报表参数辅助对象,对报表的各装置进行添加参数*/
public class ParameterHelper{
  /**
   * Only static helpers; no instances are made.
   */
  private ParameterHelper() {}

  /** 将全局参数添加入队列中 */
  public static void addGlobeParameterToList(final List parameterList) {
    FRContext frContext = FRContext.getFRContext();
    
    //先取全局数据库参数
    ServerConfigManager reportServerManager = frContext.getServerConfigManager();
    List globeParameters = reportServerManager.getGlobeParameters();
    // Without global parameters the list is left unchanged.
    if (globeParameters != null) {
      parameterList.addAll(globeParameters);
    }
  }

  /** 将报表参数加入到收集集合中. */
  public static void addReportParameterAttrToList(final List parameterList, final ReportParameterAttr attr) {
    if (attr == null) {
      return;
    }
    
    // Parameters are appended in index order as returned, without the null filtering that
    // addParametersToParameterList applies.
    int count = attr.getParameterCount();
    for (int i = 0; i < count; i++) {
      parameterList.add(attr.getParameter(i));
    }
  }

  /** 报表写回属性添加入参数列表. */
  public static void addReportWriteAttrParameterToList(final List parameterList, ReportWriteAttr reportWriteAttr) {
    if (reportWriteAttr == null) {
      return;
    }
    
    int insertAttrCount = reportWriteAttr.getSubmiterCount();
    for (int i = 0; i < insertAttrCount; i++) {
      Submiter submiter = reportWriteAttr.getSubmiter(i);
      // Only built-in SQL submitters are scanned; any other submitter type adds nothing.
      if (submiter instanceof BuiltInSQLSubmiter) {
        BuiltInSQLSubmiter writeSQLAttr = (BuiltInSQLSubmiter)submiter;
        UpdateInsertRow updateInsertRow = writeSQLAttr.getUpdateInsertRow();
        // getUpdateInsertRow must return a row here, or a NullPointerException follows.
        int columnNameValueCount = updateInsertRow.getColumnNameValueCount();
        for (int j = 0; j < columnNameValueCount; j++) {
          Object columnValueObject = updateInsertRow.getColumnValue(j);
          //参数的添加
          if (columnValueObject != null
              && columnValueObject instanceof Parameter) {
            // Only column values that are themselves Parameter objects are collected; other column
            // values are skipped.
            parameterList.add(columnValueObject);
          }
        }
      }
    }
  }

  /** 将单元格元素中的参数加入入集合中. */
  public static void addCellElementParameterToList(
      final List parameterList,
      final Map collectedTableDataMap,
      final Map collectedMap,
      final CellElement ce) 
      throws Exception {
    // Steps run in order: highlight conditions, then the value, then the cell dictionary, then the
    // combo box dictionary.
    if (ce == null) {
      return;
    }

    //判断高亮中的条件
    addHighlightParameterToList(parameterList, ce.getHighlightGroup());

    //判断值中的参数
    addValueParameterToList(parameterList, collectedTableDataMap, ce.getValue());

    // 处理单元格元素的dic
    Map dic = ce.getMap();
    // A NameMap is swapped for the resolved map, so the cell itself is changed.
    if (dic instanceof NameMap) {
      ce.setMap(dealWithNameMap((NameMap) dic, collectedMap));
    }
    
    // 处理下combox的Map
    CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
    if (cellGUIAttr != null) {
      CellEditorDef cellEditorDef = cellGUIAttr.getCellEditorDef();
      // The combo box editor's map goes through the same cache as the cell dictionary, so both get
      // one shared map instance for the same name.
      if (cellEditorDef instanceof ComboBoxCellEditorDef) {
        ComboBoxCellEditorDef comboBoxCellEditorDef = (ComboBoxCellEditorDef) cellEditorDef;
        dic = comboBoxCellEditorDef.getMap();
        if (dic instanceof NameMap) {
          comboBoxCellEditorDef.setMap(dealWithNameMap((NameMap) dic, collectedMap));
        }
      }
    }
  }
  
  /**
   * Looks the name up in collectedMap first and asks the datasource manager only on a miss.
   * Example: two cells naming the map "dept" cause one datasource lookup; the second gets the
   * cached instance.
   */
  private static Map dealWithNameMap(NameMap nm, Map collectedMap) {
    String mapName = nm.getName();
    Map realMap = (Map) collectedMap.get(mapName);
    if (realMap == null) {
      DatasourceManager dsManager = FRContext.getFRContext().getDatasourceManager();
      realMap = dsManager.getMap(mapName);
      if (realMap == null) {
        // A missing map becomes the empty map and is cached too, so later lookups for that name
        // skip the datasource and callers never set a null map.
        realMap = Collections.EMPTY_MAP;
      }
      collectedMap.put(mapName, realMap);
    }
    return realMap;
  }

  /** 判断值中的参数. */
  public static void addValueParameterToList(
      final List parameterList,
      final Map collectedTableDataMap,
      final Object value)
      throws Exception {
    //针对cell各式判断
    if (value instanceof DSColumn) {
      //放入dsColumn的数据组的Tabledata的参数
      DSColumn dsColumn = (DSColumn) value;

      // 添加dsColumn的条件中的参数列表
      LiteConditionUtils.getAllParameters(dsColumn.getLiteCondition(), parameterList);

      // 添加分组条件参数
      if (dsColumn.getGroupCalculator() instanceof DefaultGroupCalculator) {
        // Only a DefaultGroupCalculator contributes group conditions; each ConditionGroup's
        // condition is scanned in index order.
        GroupAttr attr = ((DefaultGroupCalculator) dsColumn.getGroupCalculator()).getAttr();
        if (attr != null) {
          for (int gi = 0; gi < attr.getGroupCount(); gi++) {
            ConditionGroup group = attr.getConditionGroup(gi);
            LiteConditionUtils.getAllParameters(group.getCondition(), parameterList);
          }
        }
      }

      // 添加所用到的tableData
      String tableDataName = dsColumn.getDSName();
      // For a data column the table data is only resolved and cached by name; its parameters are
      // not added to the list here.
      TableData tableData = (TableData) collectedTableDataMap.get(tableDataName);
      if (tableData == null) {
        DatasourceManager dsManager = FRContext.getFRContext().getDatasourceManager();
        tableData = DataUtils.getClonedTableData(dsManager, tableDataName);
        collectedTableDataMap.put(tableDataName, tableData);
      }
    } else if (value instanceof ChartPainter) {
      ChartPainter chartPainter = (ChartPainter) value;
      TableData tableData = null;
      // A chart whose definition is not a ChartDataDefinition contributes nothing.
      if(chartPainter.getDefinition() instanceof ChartDataDefinition){
    	  tableData = ((ChartDataDefinition)chartPainter.getDefinition()).getTableData();
      }
      if (tableData != null) {
        // Named table data is replaced in the chart definition by the cached clone for that name;
        // inline table data instead has its own parameters added.
        if (tableData instanceof NameTableData) {
          String tableDataName = ((NameTableData) tableData).getName();
          tableData = (TableData) collectedTableDataMap.get(tableDataName);
          if (tableData == null) {
            DatasourceManager dsManager = FRContext.getFRContext().getDatasourceManager();
            tableData = DataUtils.getClonedTableData(dsManager, tableDataName);
            collectedTableDataMap.put(tableDataName, tableData);
          }
          ((ChartDataDefinition)chartPainter.getDefinition()).setTableData(tableData);
        } else {
          //放入Tabledata中的参数
          addParametersToParameterList(parameterList, tableData.getParameters());
        }
      }
    }
  }

  /** 高亮条件中的参数提取. */
  public static void addHighlightParameterToList(final List parameterList, final HighlightGroup group) {
  	//过滤掉高亮组为null的那些cellElement
    if (group == null) {
      return;
    }
    int count = group.size();
    for (int i = 0; i < count; i ++) {
      Highlight highlight = group.getHighlight(i);
      // Only AbstractHighlight entries expose a condition; other highlight types are skipped.
      if (highlight instanceof AbstractHighlight) {
        Condition con = ((AbstractHighlight) highlight).getCondition();
        LiteConditionUtils.getAllParameters(con, parameterList);
      }
    }
  }

  /** 提取map中的参数. */
  public static void addMapParameterToList(final Map collectedTableDataMap, final Map map) throws Exception {
    // Adds no parameters despite its name: it only resolves a TableDataMap's inner table data
    // through the same name cache.
    if (map == null) {
      return;
    }
    //TableDataMap则设置其内部的tableData
    if (map instanceof TableDataMap) {
      //FIXME 此处不应该引用子类
      TableDataMap tableDataMap = (TableDataMap) map;
      String tableDataName = tableDataMap.getTableDataName();
      TableData tableData = (TableData) collectedTableDataMap.get(tableDataName);
      if (tableData == null) {
        DatasourceManager dsManager = FRContext.getFRContext().getDatasourceManager();
        tableData = DataUtils.getClonedTableData(dsManager, tableDataName);
        collectedTableDataMap.put(tableDataName, tableData);
      }
      // The map is changed in place to use the shared clone for its name.
      tableDataMap.setInnerTableData(tableData);
    }
  }

  /** tableData中的参数加入入集合中. */
  public static void addTableDataParameterToList(final List parameterList, final TableData tableData) {
    if (tableData == null) {
      return;
    }
    addParametersToParameterList(parameterList, tableData.getParameters());
  }

  /**
   * 各种装置中的参数提取为list.
   * @param parameterList 参数列表
   * @param parameters 参数
   */
  public static void addParametersToParameterList(final List parameterList, final Parameter[] parameters) {
    // A null array adds nothing, and null entries are skipped below.
    if (parameters == null) {
      return;
    }
    for (int i = 0; i < parameters.length; i++) {
      Parameter parameter = parameters[i];
      if (parameter != null) {
        parameterList.add(parameter);
      }
    }
  }
  
  /** 参数克隆检查.
   *  参数如果未传 则 不需要clone
   **/
  public static Parameter[] cloneParameters(Parameter[] parameters) throws CloneNotSupportedException {
  	// A null array gives null. Otherwise the result has the same length with no null slots: each
  	// parameter is cloned and each null becomes a new DefaultParameter. Example: [p, null] gives
  	// [p.clone(), new DefaultParameter()].
  	if(parameters == null) {
  		return null;
  	}else {
  		Parameter[] newParameters = new Parameter[parameters.length];
  		for(int i = 0; i < parameters.length; ++i) {
  			Parameter tmpParameter = parameters[i];
  			if(tmpParameter == null) {
  				//如果为null 则 new一个new DefaultParameter()
  				newParameters[i] = new DefaultParameter();
  			} else {
  				newParameters[i] = (Parameter) tmpParameter.clone();
  			}
  		}
  		return newParameters;
  	}
  }
}
