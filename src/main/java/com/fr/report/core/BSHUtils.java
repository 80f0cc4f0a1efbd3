/*
 * Lazily builds one static BeanShell interpreter, imports the loaded com.fr packages into its
 * namespace, and runs each report's paginate script in it. executeScript fetches the interpreter,
 * binds the report as curReport and each parameter as a $-prefixed variable, then evaluates the
 * script. Both methods lock the class, so the binding and evaluation for one report never
 * interleave with another's.
 */
package com.fr.report.core;

import bsh.Interpreter;
import bsh.NameSpace;

import com.fr.base.core.FRCoreContext;
import com.fr.report.Report;
import com.fr.report.ReportParameterAttr;

/**
 * Holds one shared BeanShell interpreter for every caller and report; one report at a time uses it.
 */
public class BSHUtils {

    private static Interpreter bshInterpreter;
    private static int packageLength;

    private BSHUtils() {

    }

    public static synchronized Interpreter getInitBSHInterpreter(){
        if (bshInterpreter == null){
            bshInterpreter = new Interpreter();
        }
        Package[] packages = Package.getPackages();
        // Imports are redone only when the count of loaded packages changes; packageLength starts
        // at 0, so the first call imports unless no package is loaded. Earlier imports are never
        // removed.
        if (packages.length != packageLength){
            packageLength = packages.length;
            NameSpace nameSpace = bshInterpreter.getNameSpace();

            for (int i = 0; i< packages.length; i++){
                String packageName = packages[i].getName();
                //import核心的类
                if (packageName.startsWith("com.fr")
                    && !packageName.startsWith("com.fr.design")
                    && !packageName.startsWith("com.fr.cell")
                    && !packageName.startsWith("com.fr.dialog")
                    && !packageName.startsWith("weblogic")
                    && !packageName.equals("com.fr.report.script")
                        ) {
                    nameSpace.importPackage(packageName);
                }
            }
        }
        return bshInterpreter;
    }

    /**
     * 该方法用户分页时候调用; reports paged at once on several threads take turns, so each script
     * sees its own report and parameters
     * @param report 报表
     */
    public static synchronized void executeScript(Report report) {
        if (report == null)
            return;
        String executeScript = report.getPaginateScript();
        if (executeScript == null || executeScript.length() <= 0)
            return;

        try {

            Interpreter interpreter = BSHUtils.getInitBSHInterpreter();
            interpreter.set("curReport", report);
            ReportParameterAttr attr = report.getReportParameterAttr();
            if (attr != null) {
                int count = attr.getParameterCount();
                for (int i = 0; i < count; i++) {
                    try {
                        // A parameter named area becomes the script variable $area. A parameter
                        // that fails is logged and the rest still bind. Names set for an earlier
                        // report stay set unless they are rebound here.
                        interpreter.set("$" + attr.getParameter(i).getName(),
                                attr.getParameter(i).getValue());
                    } catch (Exception exp) {
                        FRCoreContext.log(exp);
                    }
                }
            }

            interpreter.eval(executeScript);
        } catch (Throwable exp) {
            FRCoreContext.log(exp);
        }
    }

}
