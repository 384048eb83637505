/* Stand-in for the host platform core (not available here): the host's loading of a plug-in and its dispatch of one call.
 * Usage: Host <plug-in class> <method> [<JSON array of arguments>] [<implementation class simple name>];
 * without a name, the first built object that has the method is called.
 * The thread's organization is the first stored one; -Dhost.user=NAME puts that stored user on the thread. */
package com.garlevel.mcap.core.external.start;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.basic.entities.concrete.Organization;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionInterface;
import com.garlevel.mcap.core.external.utils.HibernateUtil;
import com.garlevel.mcap.core.external.utils.JSONUtils;
import com.garlevel.mcap.core.external.utils.ThreadUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Host {
	public static void main(String[] args) throws Exception {
		Object target = null;
		for (Object candidate : load(args[0])) {
			boolean wanted = args.length > 3 ? candidate.getClass().getSimpleName().equals(args[3])
					: Arrays.stream(candidate.getClass().getMethods()).anyMatch(method -> method.getName().equals(args[1]));
			if (target == null && wanted) {
				target = candidate;
			}
		}
		List<Organization> organizations = HibernateUtil.search(new Organization());
		ThreadUtils.setThreadVariable("organization", organizations.isEmpty() ? null : organizations.get(0));
		if (System.getProperty("host.user") != null) {
			User user = new User();
			user.setUserName(System.getProperty("host.user"));
			ThreadUtils.setThreadVariable("user", HibernateUtil.getMatchingSaveable(user));
		}
		Object result = call(target, args[1], args.length > 2 ? args[2] : "[]");
		System.out.println(result instanceof StreamedResource ? new String(((StreamedResource) result).getStream())
				: JSONUtils.toJSON(result));
	}

	/** What the plug-in hands over: its functionalities, and the implementations its factories' configurations name. */
	public static List<Object> load(String pluginClassName) throws Exception {
		SolutionInterface plugin = (SolutionInterface) Class.forName(pluginClassName).getConstructor().newInstance();
		List<Object> built = new ArrayList<>();
		if (plugin.getAbstractedFunctionalities() != null) {
			built.addAll(plugin.getAbstractedFunctionalities());
		}
		if (plugin.getConfigurables() != null) {
			for (Configurable configurable : plugin.getConfigurables()) {
				Configuration configuration = configurable.loadConfigurationFromXML();
				configurable.setConfiguration(configuration);
				configurable.setConfigurationCheckSum(configurable.generateCheckSumForXML());
				built.add(configurable);
				buildImplementations(configuration.getConfiguratioNode(), built);
			}
		}
		return built;
	}

	private static void buildImplementations(ConfigurationNode node, List<Object> built) throws Exception {
		String implementation = null;
		Configuration configuration = null;
		for (ConfigurationNode child : node.getChildConfigurationItems()) {
			if (child.getConfigNodeName().equals("Implementation")) {
				implementation = child.getTextWithinNode();
			} else if (child.getConfigNodeName().equals("Config")) {
				configuration = new Configuration();
				configuration.setConfiguratioNode(child);
				configuration.setConfigurationXmlText(child.toXml());
			} else {
				buildImplementations(child, built);
			}
		}
		if (implementation != null) {
			AbstractedFunctionality functionality = (AbstractedFunctionality) Class.forName(implementation)
					.getConstructor().newInstance();
			functionality.setConfiguration(configuration);
			functionality.setAPICallContext(new APICallContext());
			built.add(functionality);
		}
	}

	/** The first built object of the type. */
	public static <T> T find(List<Object> built, Class<T> type) {
		for (Object candidate : built) {
			if (type.isInstance(candidate)) {
				return type.cast(candidate);
			}
		}
		throw new IllegalArgumentException("nothing built is a " + type.getName());
	}

	/** Calls the target's public method of that name and arity, each JSON argument read into its parameter type. */
	public static Object call(Object target, String methodName, String jsonArguments) throws Exception {
		JsonNode arguments = JSONUtils.MAPPER.readTree(jsonArguments);
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == arguments.size()) {
				Object[] values = new Object[arguments.size()];
				for (int i = 0; i < values.length; i++) {
					values[i] = JSONUtils.MAPPER.convertValue(arguments.get(i),
							JSONUtils.MAPPER.constructType(method.getGenericParameterTypes()[i]));
				}
				return method.invoke(target, values);
			}
		}
		throw new NoSuchMethodException(methodName + " with " + arguments.size() + " arguments");
	}
}
