/*
 * Holds the parts of a summary report (settings, row heights, column widths, and the title,
 * header, group and calculate areas), moves them to and from XML, copies them deeply, and answers
 * size and cell lookups. asXML lets the superclass write first, then wraps each non-null part in
 * an element named for that part, whose class attribute names the part's runtime class. readXML
 * reverses this: it reads that attribute, instantiates the class by reflection, lets the new
 * object read its own element and stores it through the setter. writeXML, clone and the lookups
 * all go through the getters, so a subclass that overrides a getter changes what is saved, copied
 * and looked up.
 */
package com.milatec.pf.reportcy.summary.object;

import com.milatec.pf.reportcy.common.ifun.io.ICellGridIterator;
import com.milatec.pf.reportcy.common.ifun.io.IDoubleIterator;
import com.milatec.pf.reportcy.common.ifun.page.IReportSettings;
import com.milatec.pf.reportcy.common.util.Log;
import com.milatec.pf.reportcy.summary.iface.IDynamicValueList;
import com.milatec.pf.reportcy.summary.iface.IReportUiAttr;
import com.milatec.pf.reportcy.summary.iface.ISummaryReport;
import com.milatec.pf.reportcy.summary.iface.cell.ICellElement;
import com.milatec.pf.reportcy.summary.iface.content.ICalculateArea;
import com.milatec.pf.reportcy.summary.iface.content.IGroupArea;
import com.milatec.pf.reportcy.summary.iface.content.IHeaderArea;
import com.milatec.pf.reportcy.summary.iface.content.ITitleArea;
import com.milatec.pf.reportcy.summary.util.AsXMLUtil;
import com.fr.base.BaseUtils;
import com.fr.base.core.FRCoreContext;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 从查询语句和固定格式创建的Report元件,
 * 
 */

public abstract class AbstractSummaryReport extends ReportQuerySource implements ISummaryReport {
	private static final long serialVersionUID = -174193942471247256L;

	// 保存报表设置对象
	protected IReportSettings reportSettings;

	// 保存行高对象
	protected IDynamicValueList rowHeightList;

	// 保存列宽对象
	protected IDynamicValueList columnWidthList;

	// 保存表头区
	protected IHeaderArea headerArea;

	// 保存分组区
	protected IGroupArea groupArea;

	// 保存计算区
	protected ICalculateArea calculateArea;

	// 保存标题区
	protected ITitleArea titleArea;
	// 保存前端编辑数据
	protected IReportUiAttr reportUiAttr;

	/**
	 * Leaves every part null; parts are filled in later through the setters or by readXML.
	 */
	public AbstractSummaryReport() {
	}

	/**
	 * 序列化至XML
	 */
	public void asXML(StringBuffer buffer) {
		// The superclass writes its content before the null check, so it receives a null buffer
		// too; in that case this method then adds nothing of its own.
		super.asXML(buffer);

		if (buffer == null) {
			return;
		}

		// 保存前端编辑数据
		IReportUiAttr reportUiAttr = getReportUiAttr();
		// Each part is written only when present, so an absent part leaves no element and readXML
		// leaves the matching field as it was. The class attribute added here is what readXML
		// reads back to decide which class to instantiate.
		if (reportUiAttr != null) {
			buffer.append("<ReportUiAttr");
			AsXMLUtil.appendClass(buffer, reportUiAttr.getClass().getName()).append(">");
			reportUiAttr.asXML(buffer);
			buffer.append("</ReportUiAttr>");
		}

		// 保存报表设置对象
		IReportSettings reportSettings = getReportSettings();
		if (reportSettings != null) {
			buffer.append("<ReportSettings");
			AsXMLUtil.appendClass(buffer, reportSettings.getClass().getName()).append(">");
			reportSettings.asXML(buffer);
			buffer.append("</ReportSettings>");
		}

		// 保存行高对象
		IDynamicValueList rowHeightList = getRowHeightList();
		if (rowHeightList != null) {
			buffer.append("<RowHeight");
			AsXMLUtil.appendClass(buffer, rowHeightList.getClass().getName()).append(">");
			rowHeightList.asXML(buffer);
			buffer.append("</RowHeight>");
		}

		// 保存列宽对象
		IDynamicValueList columnWidthList = getColumnWidthList();
		if (columnWidthList != null) {
			buffer.append("<ColumnWidth");
			AsXMLUtil.appendClass(buffer, columnWidthList.getClass().getName()).append(">");
			columnWidthList.asXML(buffer);
			buffer.append("</ColumnWidth>");
		}

		// 保存标题区
		ITitleArea titleArea = getTitleArea();
		// The areas are written in the order title, header, group, calculate. readXML matches
		// children by element name, so reading them back does not depend on this order.
		if (titleArea != null) {
			buffer.append("<TitleArea");
			AsXMLUtil.appendClass(buffer, titleArea.getClass().getName()).append(">");
			titleArea.asXML(buffer);
			buffer.append("</TitleArea>");
		}

		// 保存表头区
		IHeaderArea headerArea = getHeaderArea();
		if (headerArea != null) {
			buffer.append("<HeaderArea");
			AsXMLUtil.appendClass(buffer, headerArea.getClass().getName()).append(">");
			headerArea.asXML(buffer);
			buffer.append("</HeaderArea>");
		}

		// 保存分组区
		IGroupArea groupArea = getGroupArea();
		if (groupArea != null) {
			buffer.append("<GroupArea");
			AsXMLUtil.appendClass(buffer, groupArea.getClass().getName()).append(">");
			groupArea.asXML(buffer);
			buffer.append("</GroupArea>");
		}

		// 保存计算区
		ICalculateArea calculateArea = getCalculateArea();
		if (calculateArea != null) {
			buffer.append("<CalculateArea");
			AsXMLUtil.appendClass(buffer, calculateArea.getClass().getName()).append(">");
			calculateArea.asXML(buffer);
			buffer.append("</CalculateArea>");
		}

	}

	/**
	 * 读入XML
	 */
	public void readXML(Element element) {
		// The superclass reads its part of the element first, and it receives a null element
		// before the check below.
		super.readXML(element);

		if (element == null) {
			return;
		}

		// Every direct child element is matched by name. Text and other non-element nodes are
		// skipped, and unknown names are ignored. If a name appears twice, the object read from
		// the later element replaces the earlier one.
		NodeList nodeList = element.getChildNodes();
		int nodeLength = nodeList.getLength();
		for (int i = 0; i < nodeLength; i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element childElement = (Element) node;
				String name = childElement.getNodeName();
				if ("RowHeight".equals(name)) {
					String className;

					// A child without a class attribute is skipped, and the field keeps its
					// current value.
					if ((className = BaseUtils.getAttrValue(childElement, "class")) != null) {
						try {
							// createInstance returns null when the class is not found or does not
							// implement the expected interface, so the instanceof test also drops
							// those cases.
							Object value = createInstance(className, IDynamicValueList.class);
							if (value instanceof IDynamicValueList) {
								IDynamicValueList rowHeightList = (IDynamicValueList) value;
								rowHeightList.readXML(childElement);
								setRowHeightList(rowHeightList);
							}
						} catch (Exception e) {
							// Any failure, such as a class without an accessible no-argument
							// constructor or an error inside the part's own readXML, is logged.
							// Only this part is skipped, its field is not changed, and the loop
							// goes on with the remaining children.
							Log.logger.error("", e);
						}
					}
				} else if ("ColumnWidth".equals(name)) {
					String className;

					if ((className = BaseUtils.getAttrValue(childElement, "class")) != null) {
						try {
							Object value = createInstance(className, IDynamicValueList.class);
							if (value instanceof IDynamicValueList) {
								IDynamicValueList columnWidthList = (IDynamicValueList) value;
								columnWidthList.readXML(childElement);
								setColumnWidthList(columnWidthList);
							}
						} catch (Exception e) {
							Log.logger.error("", e);
						}
					}
				} else if ("TitleArea".equals(name)) {
					String className;

					if ((className = BaseUtils.getAttrValue(childElement, "class")) != null) {
						try {
							Object value = createInstance(className, ITitleArea.class);
							if (value instanceof ITitleArea) {
								ITitleArea titleArea = (ITitleArea) value;
								titleArea.readXML(childElement);
								setTitleArea(titleArea);
							}
						} catch (Exception e) {
							Log.logger.error("", e);
						}
					}
				} else if ("HeaderArea".equals(name)) {
					String className;

					if ((className = BaseUtils.getAttrValue(childElement, "class")) != null) {
						try {
							Object value = createInstance(className, IHeaderArea.class);
							if (value instanceof IHeaderArea) {
								IHeaderArea headerArea = (IHeaderArea) value;
								headerArea.readXML(childElement);
								setHeaderArea(headerArea);
							}
						} catch (Exception e) {
							Log.logger.error("", e);
						}
					}
				} else if ("GroupArea".equals(name)) {
					String className;

					if ((className = BaseUtils.getAttrValue(childElement, "class")) != null) {
						try {
							Object value = createInstance(className, IGroupArea.class);
							if (value instanceof IGroupArea) {
								IGroupArea groupArea = (IGroupArea) value;
								groupArea.readXML(childElement);
								setGroupArea(groupArea);
							}
						} catch (Exception e) {
							Log.logger.error("", e);
						}
					}
				} else if ("CalculateArea".equals(name)) {
					String className;

					if ((className = BaseUtils.getAttrValue(childElement, "class")) != null) {
						try {
							Object value = createInstance(className, ICalculateArea.class);
							if (value instanceof ICalculateArea) {
								ICalculateArea calculateArea = (ICalculateArea) value;
								calculateArea.readXML(childElement);
								setCalculateArea(calculateArea);
							}
						} catch (Exception e) {
							Log.logger.error("", e);
						}
					}
				} else if ("ReportUiAttr".equals(name)) {
					String className;

					if ((className = BaseUtils.getAttrValue(childElement, "class")) != null) {
						try {
							Object value = createInstance(className, IReportUiAttr.class);
							if (value instanceof IReportUiAttr) {
								IReportUiAttr reportUiAttr = (IReportUiAttr) value;
								reportUiAttr.readXML(childElement);
								setReportUiAttr(reportUiAttr);
							}
						} catch (Exception e) {
							Log.logger.error("", e);
						}
					}
				} else {

					// ReportSettings is matched inside the final else but is handled exactly like
					// the branches above.
					if ("ReportSettings".equals(name)) {
						String className;
						if ((className = BaseUtils.getAttrValue(childElement, "class")) != null) {
							try {
								Object value = createInstance(className, IReportSettings.class);
								if (value instanceof IReportSettings) {
									IReportSettings reportSetting = (IReportSettings) value;
									reportSetting.readXML(childElement);
									setReportSettings(reportSetting);
								}
							} catch (Exception e) {
								Log.logger.error("", e);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Resolves the name with FRCoreContext.classForName and, only when the class can be assigned
	 * to type, creates it with its no-argument constructor. Otherwise it returns null instead of
	 * throwing. Exceptions raised during construction reach the caller, which logs them.
	 */
	private static Object createInstance(String className, Class type) throws Exception {
		Class clazz = FRCoreContext.classForName(className);
		if (clazz == null || !type.isAssignableFrom(clazz)) {
			return null;
		}
		return clazz.newInstance();
	}

	/**
	 * 输出XML到PrintWriter
	 */
	public void writeXML(PrintWriter writer) {
		// A null writer produces no output, and asXML is not called.
		if (writer == null) {
			return;
		}
		// The whole XML text is built in memory by asXML and then printed with a single println,
		// which adds a line separator at the end.
		StringBuffer buffer = AsXMLUtil.createStringBuffer(10 * 1024);
		asXML(buffer);
		writer.println(buffer);
	}

	/**
	 * clone
	 */
	public Object clone() {
		AbstractSummaryReport inst = null;
		try {
			// Each non-null part below is cloned and set on the copy. This means the copy does not
			// share these parts with this report, whatever super.clone did with the fields.
			inst = (AbstractSummaryReport) super.clone();

			IReportSettings reportSettings = getReportSettings();
			if (reportSettings != null) {
				IReportSettings cloneVal = (IReportSettings) reportSettings.clone();
				inst.setReportSettings(cloneVal);
			}

			IDynamicValueList rowHeightList = getRowHeightList();
			if (rowHeightList != null) {
				IDynamicValueList cloneVal = (IDynamicValueList) rowHeightList.clone();
				inst.setRowHeightList(cloneVal);
			}

			IDynamicValueList columnWidthList = getColumnWidthList();
			if (columnWidthList != null) {
				IDynamicValueList cloneVal = (IDynamicValueList) columnWidthList.clone();
				inst.setColumnWidthList(cloneVal);
			}

			IHeaderArea headerArea = getHeaderArea();
			if (headerArea != null) {
				IHeaderArea cloneVal = (IHeaderArea) headerArea.clone();
				inst.setHeaderArea(cloneVal);
			}

			IGroupArea groupArea = getGroupArea();
			if (groupArea != null) {
				IGroupArea cloneVal = (IGroupArea) groupArea.clone();
				inst.setGroupArea(cloneVal);
			}

			ICalculateArea calculateArea = getCalculateArea();
			if (calculateArea != null) {
				ICalculateArea cloneVal = (ICalculateArea) calculateArea.clone();
				inst.setCalculateArea(cloneVal);
			}

			ITitleArea titleArea = getTitleArea();
			if (titleArea != null) {
				ITitleArea cloneVal = (ITitleArea) titleArea.clone();
				inst.setTitleArea(cloneVal);
			}

			IReportUiAttr reportUiAttr = getReportUiAttr();
			if (reportUiAttr != null) {
				IReportUiAttr cloneVal = (IReportUiAttr) reportUiAttr.clone();
				inst.setReportUiAttr(cloneVal);
			}
		} catch (Exception ex) {
			Log.logger.error("", ex);
		}

		return inst;
	}

	// 获得最后一列的号码
	public abstract int getLastColumn();

	// 获得最后一行的号码
	public abstract int getLastRow();

	public IDynamicValueList getColumnWidthList() {
		return columnWidthList;
	}

	public void setColumnWidthList(IDynamicValueList columnWidthList) {
		this.columnWidthList = columnWidthList;
	}

	public ICalculateArea getCalculateArea() {
		return calculateArea;
	}

	public void setCalculateArea(ICalculateArea calculateArea) {
		this.calculateArea = calculateArea;
	}

	public IHeaderArea getHeaderArea() {
		return headerArea;
	}

	public void setHeaderArea(IHeaderArea headerArea) {
		this.headerArea = headerArea;
	}

	public IReportSettings getReportSettings() {
		return reportSettings;
	}

	public void setReportSettings(IReportSettings reportSettings) {
		this.reportSettings = reportSettings;
	}

	public IDynamicValueList getRowHeightList() {
		return rowHeightList;
	}

	public void setRowHeightList(IDynamicValueList rowHeightList) {
		this.rowHeightList = rowHeightList;
	}

	/**
	 * @return Returns the groupArea.
	 */
	public IGroupArea getGroupArea() {
		return groupArea;
	}

	/**
	 * @param groupArea
	 *            The groupArea to set.
	 */
	public void setGroupArea(IGroupArea groupArea) {
		this.groupArea = groupArea;
	}

	/**
	 * @return Returns the titleArea.
	 */
	public ITitleArea getTitleArea() {
		return titleArea;
	}

	/**
	 * @param titleArea
	 *            The titleArea to set.
	 */
	public void setTitleArea(ITitleArea titleArea) {
		this.titleArea = titleArea;
	}

	/**
	 * @return Returns the reportUiAttr.
	 */
	public IReportUiAttr getReportUiAttr() {
		return reportUiAttr;
	}

	/**
	 * @param reportUiAttr
	 *            The reportUiAttr to set.
	 */
	public void setReportUiAttr(IReportUiAttr reportUiAttr) {
		this.reportUiAttr = reportUiAttr;
	}

	// 取报表格内容的指针
	public ICellGridIterator getCellGridIterator() {
		getTitleArea();
		getHeaderArea();
		getGroupArea();
		getCalculateArea();
		return null;
	}

	// 取列宽的指针
	public IDoubleIterator getColumnWidthIterator() {
		// Each call returns a new iterator that starts at index 0 over the current column width
		// list. If the list is null, the iterator yields nothing.
		return new DoubleIterator(getColumnWidthList());
	}

	/**
	 * Walks a list by index from 0 through its last index, reading each value with get. It keeps
	 * only a reference to the list, so changes made to the list during iteration are seen.
	 */
	class DoubleIterator implements IDoubleIterator {
		IDynamicValueList dynamicValueList = null;
		int index = 0;

		public DoubleIterator(IDynamicValueList dynamicValueList) {
			this.dynamicValueList = dynamicValueList;
		}

		// 是否还有后继元素
		public boolean hasNext() {
			// A null list yields no values at all.
			if (dynamicValueList == null) {
				return false;
			}

			// Indices 0 up to getLastIndex() are yielded; for example, a last index of 3 gives
			// 0, 1, 2 and 3.
			if (index <= dynamicValueList.getLastIndex()) {
				return true;
			}
			return false;
		}

		// 取后继元素
		public double next() {

			// Callers check hasNext first. next reads the value at the current index and then
			// moves forward by one.
			double value = dynamicValueList.get(index);
			index++;
			return value;
		}

	}

	// 取行高的指针
	public IDoubleIterator getRowHeightIterator() {
		// Works like the column width iterator, but over the row height list, and it is empty when
		// that list is null.
		return new DoubleIterator(getRowHeightList());
	}

	// 获得列宽(columnIndex:列号码)
	public double getColumnWidth(int columnIndex) {
		// A report without a column width list gives 0.0 for every column. Otherwise the width
		// comes straight from the list at columnIndex, and what happens past the last index is up
		// to the list's implementation.
		IDynamicValueList vl = getColumnWidthList();
		if (vl == null) {
			return 0.0;
		}
		return vl.get(columnIndex);
	}
	
	// 获得行高(rowIndex:行号码)
	public double getRowHeight(int rowIndex) {
		// With no row height list every row is 0.0 high; otherwise the height is read from the
		// list at rowIndex.
		IDynamicValueList vl = getRowHeightList();
		if (vl == null) {
			return 0.0;
		}
		return vl.get(rowIndex);
	}

	// 获得所在位置(column,row)的ICellElement对象
	public ICellElement getCellElement(int column, int row) {
		// Areas are asked in a fixed order (title, header, group, calculate), and the first
		// non-null cell is returned. Where two areas have a cell at the same position, the earlier
		// area's cell hides the later one. Null areas are skipped, and if no area has a cell at
		// (column, row), the result is null.
		ITitleArea titleArea = getTitleArea();
		if (titleArea != null) {
			ICellElement cell = titleArea.getCellElement(column, row);
			if (cell != null) {
				return cell;
			}
		}

		IHeaderArea headerArea = getHeaderArea();
		if (headerArea != null) {
			ICellElement cell = headerArea.getCellElement(column, row);
			if (cell != null) {
				return cell;
			}
		}

		IGroupArea groupArea = getGroupArea();
		if (groupArea != null) {
			ICellElement cell = groupArea.getCellElement(column, row);
			if (cell != null) {
				return cell;
			}
		}

		ICalculateArea calculateArea = getCalculateArea();
		if (calculateArea != null) {
			ICellElement cell = calculateArea.getCellElement(column, row);
			if (cell != null) {
				return cell;
			}
		}
		return null;
	}
}
