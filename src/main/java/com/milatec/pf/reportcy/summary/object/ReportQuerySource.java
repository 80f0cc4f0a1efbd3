/*
 * Holds a report query's parameters, data-source manager, enum-source manager, back-catch handler
 * and trace-back runtime bean on top of the inherited expansion attributes, and carries them
 * through copying and XML persistence. clone copies the parameters, both managers, the basic
 * attributes and the runtime bean into the new instance; asXML and writeXML emit each non-null
 * part as a tag carrying its class name after the superclass output; readXML walks the child
 * elements, creates the named class by reflection and lets it read its own subtree. The tag names
 * written by both writers must match the names tested in readXML, or a part is lost on a round
 * trip.
 */
package com.milatec.pf.reportcy.summary.object;

import com.milatec.pf.reportcy.common.ifun.IReportBasicAttr;
import com.milatec.pf.reportcy.common.ifun.io.IXMLAble;
import com.milatec.pf.reportcy.common.util.Log;
import com.milatec.pf.reportcy.common.util.TextXML;
import com.milatec.pf.reportcy.design.summary.bean.SummaryTraceBackRuntimeBean;
import com.milatec.pf.reportcy.object.base.ReportExpansionAttr;
import com.milatec.pf.reportcy.summary.iface.IBackCatchAble;
import com.milatec.pf.reportcy.summary.iface.IDataSourceManager;
import com.milatec.pf.reportcy.summary.iface.IReportQuerySource;
import com.milatec.pf.reportcy.summary.iface.enumer.IEnumSourceManager;
import com.milatec.pf.reportcy.summary.iface.paras.IParameter;
import com.milatec.pf.reportcy.summary.util.AsXMLUtil;
import com.milatec.pf.reportcy.summary.util.ReportIO;
import com.fr.base.BaseUtils;
import com.fr.base.core.FRCoreContext;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportQuerySource extends ReportExpansionAttr implements IReportQuerySource {

	private static final long    serialVersionUID   = 3362127909424301923L;
	
	/**
	 * Written as a DataSourceManager tag and rebuilt from that tag's class attribute.
	 */
	protected IDataSourceManager dataSourceManager;
	
	protected IEnumSourceManager enumSourceManager;

	/**
	 * Entries may be null; such slots are skipped when writing and stay null in a clone.
	 */
	protected IParameter[]	     parameterArray;
	
	/**
	 * Written and read like the managers, but clone does not replace it with a copy.
	 */
	protected IBackCatchAble backCatchAble;
	
	protected SummaryTraceBackRuntimeBean summaryTraceBackRuntimeBean;

	/**
	 * Any failure while copying is logged and null is returned instead of throwing, so callers
	 * must handle a null result.
	 */
	@Override
	public Object clone() {
		try {
			ReportQuerySource inst = (ReportQuerySource)super.clone();
			IParameter[] array = getParameterArray();
			if (array != null) {
				// A new array of the same length keeps null slots in place, so index positions
				// match the original.
				IParameter[] tmpArray = new IParameter[array.length];
				for (int i = 0; i < tmpArray.length; i++) {
					if (array[i] != null) {
						tmpArray[i] = (IParameter)array[i].clone();
					}
				}
				inst.setParameterArray(tmpArray);
			}
			
			IDataSourceManager dataSourceManager = this.getDataSourceManager();
			if (dataSourceManager != null) {
				IDataSourceManager cloneVal = (IDataSourceManager)dataSourceManager.clone();
				inst.setDataSourceManager(cloneVal);
			}
			
			IEnumSourceManager enumSourceManager = this.getEnumSourceManager();
			if (enumSourceManager != null) {
				IEnumSourceManager cloneVal = (IEnumSourceManager)enumSourceManager.clone();
				inst.setEnumSourceManager(cloneVal);
			}
			
			// The basic attribute comes from the superclass and is copied here too, so the clone
			// does not keep the original's instance.
			IReportBasicAttr iReportBasicAttr = this.getReportBasicAttr();
			if (iReportBasicAttr != null) {
				IReportBasicAttr cloneVal = (IReportBasicAttr)iReportBasicAttr.clone();
				inst.setReportBasicAttr(cloneVal);
			}

			SummaryTraceBackRuntimeBean summaryTraceBackRuntimeBean = this.getSummaryTraceBackRuntimeBean();
			if (summaryTraceBackRuntimeBean != null) {
				SummaryTraceBackRuntimeBean cloneVal = (SummaryTraceBackRuntimeBean)summaryTraceBackRuntimeBean.clone();
				inst.setSummaryTraceBackRuntimeBean(cloneVal);
			}
			
			return inst;
		} catch (Exception ex) {
			Log.logger.error("", ex);
			return null;
		}
	}

	public IDataSourceManager getDataSourceManager() {
		return this.dataSourceManager;
	}

	public IEnumSourceManager getEnumSourceManager() {
		return this.enumSourceManager;
	}

	public void setDataSourceManager(IDataSourceManager dataSourceManager) {
		this.dataSourceManager = dataSourceManager;
	}

	public void setEnumSourceManager(IEnumSourceManager enumSourceManager) {
		this.enumSourceManager = enumSourceManager;
	}

	/**
	 * Superclass content comes first, then each non-null part in a fixed order: parameters,
	 * data-source manager, enum-source manager, back-catch handler, runtime bean.
	 */
	public void asXML(StringBuffer buffer) {
		super.asXML(buffer);

		IParameter[] parameterArray = this.getParameterArray();
		if (parameterArray != null) {
			// The length attribute counts every slot, including nulls, so a three-slot array with
			// one null writes length 3 but only two Parameter children.
			int length = parameterArray.length;
			buffer.append("<ParameterArray length=");
			AsXMLUtil.append(buffer, length).append(">");

			for (int i = 0; i < length; i++) {
				IXMLAble xmlAble = parameterArray[i];
				if (xmlAble != null) {
					buffer.append("<Parameter");
					// The class attribute lets readXML create the matching implementation on load.
					AsXMLUtil.appendClass(buffer, xmlAble.getClass().getName()).append(">");
					xmlAble.asXML(buffer);
					buffer.append("</Parameter>");
				}
			}

			buffer.append("</ParameterArray>");
		}

		IDataSourceManager dataSourceManager = this.getDataSourceManager();
		if (dataSourceManager != null) {
			buffer.append("<DataSourceManager");
			AsXMLUtil.appendClass(buffer, dataSourceManager.getClass().getName()).append(">");
			dataSourceManager.asXML(buffer);
			buffer.append("</DataSourceManager>");
		}
		IEnumSourceManager enumSourceManager = this.getEnumSourceManager();
		if (enumSourceManager != null) {
			buffer.append("<EnumSourceManager");
			AsXMLUtil.appendClass(buffer, enumSourceManager.getClass().getName()).append(">");
			enumSourceManager.asXML(buffer);
			buffer.append("</EnumSourceManager>");
		}
		
		IBackCatchAble backCatchAble = this.getBackCatchAble();
		if(backCatchAble != null) {
			buffer.append("<BackCatchAble");
			AsXMLUtil.appendClass(buffer, backCatchAble.getClass().getName()).append(">");
			backCatchAble.asXML(buffer);
			buffer.append("</BackCatchAble>");
		}

		SummaryTraceBackRuntimeBean summaryTraceBackRuntimeBean = this.getSummaryTraceBackRuntimeBean();
		if (summaryTraceBackRuntimeBean != null) {
			buffer.append("<SummaryTraceBackRuntimeBean");
			AsXMLUtil.appendClass(buffer, summaryTraceBackRuntimeBean.getClass().getName()).append(">");
			summaryTraceBackRuntimeBean.asXML(buffer);
			buffer.append("</SummaryTraceBackRuntimeBean>");
		}
	}

	/**
	 * The superclass reads first and receives the element even when it is null; the null check
	 * only guards this class's own parsing.
	 */
	public void readXML(Element element) {
		super.readXML(element);

		if (element == null) { return; }

		NodeList nodeList = element.getChildNodes();
		int node_length = nodeList.getLength();
		// Text and whitespace nodes are skipped; only element children are matched by name, so tag
		// order does not matter and unknown tags are ignored here.
		for (int i = 0; i < node_length; i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element childElement = (Element)node;
				String name = childElement.getNodeName();
				if ("DataSourceManager".equals(name)) {
					String className;
					// A tag without a class attribute is skipped, leaving any current manager in
					// place.
					if ((className = BaseUtils.getAttrValue(childElement, "class")) != null) {
						try {
							Class clazz = FRCoreContext.classForName(className);
							// Needs a public no-argument constructor; a missing class or
							// constructor lands in the catch, is logged, and the field keeps its
							// old value.
							Object value = clazz.newInstance();
							// A class of the wrong type is ignored without logging.
							if (value instanceof IDataSourceManager) {
								IDataSourceManager dataSourceManager = (IDataSourceManager)value;
								dataSourceManager.readXML(childElement);
								this.setDataSourceManager(dataSourceManager);
							}
						} catch (Exception e) {
							Log.logger.error("", e);
						}
					}
				} else if ("ParameterArray".equals(name)) {
					// The cast below sits outside any try block, so an entry that is not an
					// IParameter makes readXML throw rather than log.
					IXMLAble[] xmlArray = ReportIO.readXMLAbleArray(childElement, "Parameter");
					if (xmlArray != null) {
						IParameter[] parameterArray = new IParameter[xmlArray.length];
						for (int j = 0; j < xmlArray.length; j++) {
							parameterArray[j] = (IParameter)xmlArray[j];
						}
						// Replaces the whole array, unlike the other tags, which only set a field
						// once an instance is built and reads successfully.
						this.setParameterArray(parameterArray);
					}
				} else if ("EnumSourceManager".equals(name)) {
					String className;
					// Same reflective pattern as DataSourceManager: class attribute, no-argument
					// instance, type check, then the object reads its own subtree.
					if ((className = BaseUtils.getAttrValue(childElement, "class")) != null) {
						try {
							Class clazz = FRCoreContext.classForName(className);
							Object value = clazz.newInstance();
							if (value instanceof IEnumSourceManager) {
								IEnumSourceManager enumSource = (IEnumSourceManager)value;
								enumSource.readXML(childElement);
								this.setEnumSourceManager(enumSource);
							}
						} catch (Exception e) {
							Log.logger.error("", e);
						}
					}
				} else if ("BackCatchAble".equals(name)) {
					String className;
					// Same reflective pattern; the handler is set only when the created class
					// implements IBackCatchAble.
					if ((className = BaseUtils.getAttrValue(childElement, "class")) != null) {
						try {
							Class clazz = FRCoreContext.classForName(className);
							Object value = clazz.newInstance();
							if (value instanceof IBackCatchAble) {
								IBackCatchAble backCatchAble = (IBackCatchAble)value;
								backCatchAble.readXML(childElement);
								this.setBackCatchAble(backCatchAble);
							}
						} catch (Exception e) {
							Log.logger.error("", e);
						}
					}
				} else if ("SummaryTraceBackRuntimeBean".equals(name)) {
					String className;
					// Same reflective pattern; the class must be SummaryTraceBackRuntimeBean or a
					// subclass of it.
					if ((className = BaseUtils.getAttrValue(childElement, "class")) != null) {
						try {
							Class clazz = FRCoreContext.classForName(className);
							Object value = clazz.newInstance();
							if (value instanceof SummaryTraceBackRuntimeBean) {
								SummaryTraceBackRuntimeBean summaryTraceBackRuntimeBean = (SummaryTraceBackRuntimeBean)value;
								summaryTraceBackRuntimeBean.readXML(childElement);
								this.setSummaryTraceBackRuntimeBean(summaryTraceBackRuntimeBean);
							}
						} catch (Exception e) {
							Log.logger.error("", e);
						}
					}
				}
			}
		}
	}

	public IParameter[] getParameterArray() {
		return this.parameterArray;
	}

	/**
	 * Stores the caller's array itself, so later changes to its slots by the caller show up here
	 * and in serialized output.
	 */
	public void setParameterArray(IParameter[] parameterArray) {
		this.parameterArray = parameterArray;
	}

	public IBackCatchAble getBackCatchAble() {
		return this.backCatchAble;
	}

	public void setBackCatchAble(IBackCatchAble backCatchAble) {
		this.backCatchAble = backCatchAble;
	}

	public SummaryTraceBackRuntimeBean getSummaryTraceBackRuntimeBean() {
		return summaryTraceBackRuntimeBean;
	}

	public void setSummaryTraceBackRuntimeBean(SummaryTraceBackRuntimeBean summaryTraceBackRuntimeBean) {
		this.summaryTraceBackRuntimeBean = summaryTraceBackRuntimeBean;
	}

    /**
     * Mirrors asXML in order and tag names but prints to a PrintWriter and calls each part's
     * writeXML, so the two outputs stay readable by the same readXML.
     */
    public void writeXML(PrintWriter writer) {
		super.writeXML(writer);
		IParameter[] parameterArray = this.getParameterArray();
		if (parameterArray != null) {
			int length = parameterArray.length;
			// The length is printed in quotes directly here, whereas asXML formats it through
			// AsXMLUtil.
			writer.print("<ParameterArray length=\"" + length + "\">");
			for (int i = 0; i < length; i++) {
				IXMLAble xmlAble = parameterArray[i];
				if (xmlAble != null) {
					writer.print("<Parameter");
					// TextXML writes the class attribute that readXML later uses to pick the class
					// to create.
					TextXML.appendClass(writer, xmlAble.getClass().getName());
					writer.print(">");
					xmlAble.writeXML(writer);
					writer.print("</Parameter>");
				}
			}
			writer.print("</ParameterArray>");
		}
		IDataSourceManager dataSourceManager = this.getDataSourceManager();
		if (dataSourceManager != null) {
			writer.print("<DataSourceManager");
			TextXML.appendClass(writer, dataSourceManager.getClass().getName());
			writer.print(">");
			dataSourceManager.writeXML(writer);
			writer.print("</DataSourceManager>");
		}
		IEnumSourceManager enumSourceManager = this.getEnumSourceManager();
		if (enumSourceManager != null) {
			writer.print("<EnumSourceManager");
			TextXML.appendClass(writer, enumSourceManager.getClass().getName());
			writer.print(">");
			enumSourceManager.writeXML(writer);
			writer.print("</EnumSourceManager>");
		}
		
		IBackCatchAble backCatchAble = this.getBackCatchAble();
		if(backCatchAble != null) {
			writer.print("<BackCatchAble");
			TextXML.appendClass(writer, backCatchAble.getClass().getName());
			writer.print(">");
			backCatchAble.writeXML(writer);
			writer.print("</BackCatchAble>");
		}

		SummaryTraceBackRuntimeBean summaryTraceBackRuntimeBean = this.getSummaryTraceBackRuntimeBean();
		if (summaryTraceBackRuntimeBean != null) {
			writer.print("<SummaryTraceBackRuntimeBean");
			TextXML.appendClass(writer, summaryTraceBackRuntimeBean.getClass().getName());
			writer.print(">");
			summaryTraceBackRuntimeBean.writeXML(writer);
			writer.print("</SummaryTraceBackRuntimeBean>");
		}
	}
}
