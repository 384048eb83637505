/* Stand-in for the host platform core (not available here): the host's loading of a plug-in, its dispatch of calls and its
 * scheduler's run of a job.
 * Usage: Host <plug-in class> <method> [<JSON array of arguments>] [<implementation class simple name>];
 * without a name, the first built object that has the method is called. Without arguments, the calls are read from standard
 * input, one a line in the same form, in one process. A scheduled job (AbstractJob) is run with the configuration of the
 * classpath resource named after it; any other class has its public static method called.
 * The thread's organization is the first stored one; -Dhost.user=NAME puts that stored user on the thread, and so does a
 * call that returns a User. */
package com.garlevel.mcap.core.external.start;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.basic.entities.concrete.Organization;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;
import com.garlevel.mcap.core.external.jobhook.AbstractJob;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionInterface;
import com.garlevel.mcap.core.external.utils.GenericUtils;
import com.garlevel.mcap.core.external.utils.HibernateUtil;
import com.garlevel.mcap.core.external.utils.JSONUtils;
import com.garlevel.mcap.core.external.utils.ThreadUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Host {
	/** The plug-ins loaded in this run, by class name. */
	private static final Map<String, List<Object>> LOADED = new HashMap<>();

	public static void main(String[] args) throws Exception {
		List<Organization> organizations = HibernateUtil.search(new Organization());
		ThreadUtils.setThreadVariable("organization", organizations.isEmpty() ? null : organizations.get(0));
		if (System.getProperty("host.user") != null) {
			User user = new User();
			user.setUserName(System.getProperty("host.user"));
			ThreadUtils.setThreadVariable("user", HibernateUtil.getMatchingSaveable(user));
		}
		if (args.length > 0) {
			run(args);
			return;
		}
		BufferedReader lines = new BufferedReader(new InputStreamReader(System.in));
		for (String line = lines.readLine(); line != null; line = lines.readLine()) {
			try {
				if (!line.isBlank()) {
					run(split(line.trim()));
				}
			} catch (Exception e) {
				System.err.println("call failed: " + (e instanceof InvocationTargetException ? e.getCause() : e));
			}
		}
	}

	/** A line as the arguments: class, method, then a JSON array and an implementation name, each if there. */
	private static String[] split(String line) throws Exception {
		String[] parts = line.split("\\s+", 3);
		if (parts.length < 3 || !parts[2].startsWith("[")) {
			return parts;
		}
		JsonParser parser = JSONUtils.MAPPER.getFactory().createParser(parts[2]);
		parser.nextToken();
		parser.skipChildren();
		String name = parts[2].substring((int) parser.getCurrentLocation().getCharOffset()).trim();
		String arguments = parts[2].substring(0, parts[2].length() - name.length()).trim();
		return name.isEmpty() ? new String[] { parts[0], parts[1], arguments } : new String[] { parts[0], parts[1], arguments, name };
	}

	private static void run(String[] args) throws Exception {
		Class<?> type = Class.forName(args[0]);
		if (AbstractJob.class.isAssignableFrom(type)) {
			try (InputStream in = type.getClassLoader().getResourceAsStream(type.getSimpleName() + ".xml")) {
				((AbstractJob) type.getConstructor().newInstance())
						.executionProcess(in == null ? new Configuration() : GenericUtils.getConfigurationFromInputStream(in));
			}
			System.out.println("job " + type.getSimpleName() + " run");
			return;
		}
		Object target = null;
		if (SolutionInterface.class.isAssignableFrom(type)) {
			if (!LOADED.containsKey(args[0])) {
				LOADED.put(args[0], load(args[0]));
			}
			for (Object candidate : LOADED.get(args[0])) {
				boolean wanted = args.length > 3 ? candidate.getClass().getSimpleName().equals(args[3])
						: Arrays.stream(candidate.getClass().getMethods()).anyMatch(method -> method.getName().equals(args[1]));
				if (target == null && wanted) {
					target = candidate;
				}
			}
		} else {
			target = type;
		}
		Object result = call(target, args[1], args.length > 2 ? args[2] : "[]");
		if (result instanceof User) {
			ThreadUtils.setThreadVariable("user", result);
		}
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

	/** Calls the target's public method of that name and arity (a class's static one), each JSON argument read into its
	 * parameter type. */
	public static Object call(Object target, String methodName, String jsonArguments) throws Exception {
		JsonNode arguments = JSONUtils.MAPPER.readTree(jsonArguments);
		for (Method method : (target instanceof Class ? (Class<?>) target : target.getClass()).getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == arguments.size()) {
				Object[] values = new Object[arguments.size()];
				for (int i = 0; i < values.length; i++) {
					values[i] = read(arguments.get(i), JSONUtils.MAPPER.constructType(method.getGenericParameterTypes()[i]));
				}
				return method.invoke(target, values);
			}
		}
		throw new NoSuchMethodException(methodName + " with " + arguments.size() + " arguments");
	}

	/** An argument of an abstract type (or element type) is read as the class its JSON names in "class". */
	private static Object read(JsonNode argument, JavaType type) throws Exception {
		if (type.isCollectionLikeType() && Modifier.isAbstract(type.getContentType().getRawClass().getModifiers())) {
			List<Object> elements = new ArrayList<>();
			for (JsonNode element : argument) {
				elements.add(read(element, type.getContentType()));
			}
			return elements;
		}
		if (Modifier.isAbstract(type.getRawClass().getModifiers()) && argument.has("class")) {
			return JSONUtils.fromJSONNamingItsClass((ObjectNode) argument);
		}
		return JSONUtils.MAPPER.convertValue(argument, type);
	}
}
