/*
 * Static registry that maps each FacadeClassType to a list of implementation class names and
 * builds instances on demand. register and unRegister edit the lists; getAllPrtFacades turns the
 * names of one type into objects by reflection, and the typed getters cast that result for each
 * category. Instances are created anew on every lookup, so facades keep no state between calls.
 */
package kd.bos.print.api.facade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 聚合打印扩展定制工厂
 *
 */
public class PrtFacadeFactory {

    /**
     * Shared by all callers; each type's list keeps registration order and may hold duplicates.
     */
    private static Map<FacadeClassType, List<String>> facadeImplClass = new EnumMap<>(FacadeClassType.class);

    private static final Log log = LogFactory.getLog(PrtFacadeFactory.class);

    /**
     * Empty names are ignored; registering the same name twice stores it twice.
     */
    public static void register(FacadeClassType classType, String className) {
        if (StringUtils.isEmpty(className)) {
            return;
        }
        List<String> facadeClassList = facadeImplClass.get(classType);
        if (facadeClassList == null) {
            facadeClassList = new ArrayList<>();
            facadeImplClass.put(classType, facadeClassList);
        }
        facadeClassList.add(className);
    }

    public static void unRegister(FacadeClassType classType, String className) {
        List<String> facadeClassList;
        if ((facadeClassList = facadeImplClass.get(classType)) != null) {
            // List.remove drops only the first match, so a name registered twice stays registered
            // once.
            facadeClassList.remove(className);
        }
    }

    /**
     * Returns the live registry list, so changes made through it alter the registry; unknown types
     * get the immutable empty list.
     */
    public static List<String> getRegisterClass(FacadeClassType classType) {
        List<String> facadeClassList = facadeImplClass.get(classType);
        if (facadeClassList != null) {
            return facadeClassList;
        }
        return Collections.EMPTY_LIST;
    }

    public static List<?> getAllPrtFacades(FacadeClassType facadeClassType) {
        // For names ["A", "A", ""] the empty name is dropped and the duplicate collapsed, giving
        // one instance of A; a name whose creation throws is logged and left out.
        return getRegisterClass(facadeClassType).stream().filter(kd.bos.util.StringUtils::isNotEmpty).distinct().map(facadeName -> {
            try {
                return TypesContainer.createInstance(facadeName);
            } catch (Exception e) {
                log.error("反射创建类异常", e);
                return null;
            }
        }).filter(Objects::nonNull).collect(Collectors.toList());
    }

    public static List<IPrintServiceFacade> getAllPrtServiceFacades() {
        // The cast does not check elements, so a class registered under the wrong type fails with
        // ClassCastException only when used as IPrintServiceFacade.
        return (List<IPrintServiceFacade>) getAllPrtFacades(FacadeClassType.PRINT_SERVICE);
    }

    public static List<IPrtDataSourceFacade> getAllPrtDataSourceFacades() {
        return (List<IPrtDataSourceFacade>) getAllPrtFacades(FacadeClassType.DATASOURCE);
    }

    public static List<ITemplateUpgradeFacade> getAllTemplateUpgradeFacades() {
        return (List<ITemplateUpgradeFacade>) getAllPrtFacades(FacadeClassType.TEMPLATE_UPGRADE);
    }

    public static List<IPrintTemplateFacade> getAllPrintTemplateFacades() {
        return (List<IPrintTemplateFacade>) getAllPrtFacades(FacadeClassType.PRINT_TEMPLATE);
    }

    public static List<IPrintControlModelFacade> getControlModelFacades() {
        return (List<IPrintControlModelFacade>) getAllPrtFacades(FacadeClassType.PRINT_CONTROL);
    }
}
