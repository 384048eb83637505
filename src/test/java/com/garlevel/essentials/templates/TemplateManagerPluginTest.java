/*
 * Exercises the template-manager plugin end to end: before each test, load puts the plugin's
 * TemplateManager and a stored organization in place. Tests then set the thread's user, call the
 * manager and check the use cases, forms, queued device responses and stored records it gives
 * back. Seeding reads its user from the thread, so seedAs sets one first, and clear removes it
 * after each test. The device queue and the store are shared by all tests, so tests count queued
 * responses from a size taken first and use applicant ids of their own. Two tests build a use case
 * and form by hand, parsing XML with the project handlers, to try permission rules of their own.
 */
package com.garlevel.essentials.templates;

import com.garlevel.essential.utils.BusinessUseCaseXMLHandler;
import com.garlevel.essential.utils.FormXMLHandler;
import com.garlevel.essentials.implementation.DefaultTemplateManager;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.AccountDetails;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.BusinessUseCase;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Form;
import com.garlevel.essentials.templates.interfaces.TemplateManager;
import com.garlevel.essentials.templates.job.UpdateBUCTemplateJob;
import com.garlevel.mcap.core.external.apiengine.interaction.entities.concrete.APIResponse;
import com.garlevel.mcap.core.external.apiengine.interaction.entities.concrete.DeviceQueue;
import com.garlevel.mcap.core.external.basic.entities.concrete.Device;
import com.garlevel.mcap.core.external.basic.entities.concrete.Group;
import com.garlevel.mcap.core.external.basic.entities.concrete.Organization;
import com.garlevel.mcap.core.external.basic.entities.concrete.Role;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.configuration.entities.concrete.ConfigurationNode;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;
import com.garlevel.mcap.core.external.start.Host;
import com.garlevel.mcap.core.external.utils.HibernateUtil;
import com.garlevel.mcap.core.external.utils.ThreadUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.SAXParserFactory;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TemplateManagerPluginTest {
	private TemplateManager templateManager;

	@BeforeEach
	void load() throws Exception {
		// Host.load builds the plugin named by class, and Host.find takes the TemplateManager out
		// of what it built.
		templateManager = Host.find(Host.load("com.garlevel.essentials.templates.plugins.TemplateManagerPlugin"), TemplateManager.class);
		Organization organization = new Organization();
		organization.setOrgName("ICICI Bank");
		// The organization goes on the thread as getMatchingSaveable returns it. The update-job
		// test reads it back from there, renames it only inside a try, and restores the name in
		// the finally.
		ThreadUtils.setThreadVariable("organization", HibernateUtil.getMatchingSaveable(organization));
	}

	@AfterEach
	void clear() {
		// Without this, a user set through seedAs would still be on the thread for the next test
		// that runs on it.
		ThreadUtils.setThreadVariable("user", null);
	}

	/**
	 * Builds an unsaved user with at most one group and one role; a null name leaves that
	 * collection empty, which lets tests grant by user name alone, by group or by role.
	 */
	static User user(String userName, String groupName, String roleName) {
		User user = new User();
		user.setUserName(userName);
		if (groupName != null) {
			Group group = new Group();
			group.setGroupName(groupName);
			user.getGroups().add(group);
		}
		if (roleName != null) {
			Role role = new Role();
			role.setRoleName(roleName);
			user.getRoles().add(role);
		}
		return user;
	}

	/**
	 * Seeding takes its user from the thread, so the user is set just before seedBUC; passing null
	 * reaches the no-user error.
	 */
	private List<BusinessUseCase> seedAs(User user) throws Exception {
		ThreadUtils.setThreadVariable("user", user);
		return templateManager.seedBUC();
	}

	/**
	 * Throws NoSuchElementException when the use case has no form of that name, which fails the
	 * calling test.
	 */
	private static Form form(BusinessUseCase buc, String name) {
		return buc.getForms().stream().filter(form -> form.getFormName().equals(name)).findFirst().orElseThrow();
	}

	/**
	 * Gives the text of the first child node named Model; get(0) throws if the form's
	 * configuration has none.
	 */
	private static String model(Form form) {
		return ((ConfigurationNode) form.getConfiguration().getConfiguratioNode()
				.searchObjectGraph("childConfigurationItems[@configNodeName='Model']").get(0)).getTextWithinNode();
	}

	/**
	 * With no filter argument, each resource must be either a use case, whose root node is buc, or
	 * a form, whose root node is Form; any other type would fail the cast. The names must be
	 * exactly the three configured ones.
	 */
	@Test
	void getTemplatesGivesEveryConfiguredUseCaseAndForm() throws Exception {
		Set<String> names = new TreeSet<>();
		for (Resource resource : templateManager.getTemplates(null)) {
			if (resource instanceof BusinessUseCase) {
				names.add(((BusinessUseCase) resource).getBucName());
				assertEquals("buc", ((BusinessUseCase) resource).getConfiguration().getConfiguratioNode().getConfigNodeName());
			} else {
				names.add(((Form) resource).getFormName());
				assertEquals("Form", ((Form) resource).getConfiguration().getConfiguratioNode().getConfigNodeName());
			}
		}
		assertEquals(Set.of("AccountOpening", "CustomerDetails", "Nominee"), names);
	}

	/**
	 * Runs a separate copy of DefaultTemplateManager whose class path puts a temporary folder
	 * first, so its EssentialTemplateManagers.xml and Loan files are found before the shipped
	 * ones. Each form must come back linked to the use case whose forms list names it: the two
	 * shipped forms to AccountOpening and LoanDetails to Loan.
	 */
	@Test
	void getTemplatesGivesEachFormTheUseCaseThatListsIt(@TempDir Path configuration) throws Exception {
		// A second configured use case, ahead of the shipped configuration on a class path of its own.
		Files.writeString(configuration.resolve("EssentialTemplateManagers.xml"), "<EssentialTemplateManagers><TemplateManager><Config>"
				+ "<SupportedBusinessUseCases><BusinessUseCase name=\"AccountOpening\"/><BusinessUseCase name=\"Loan\"/></SupportedBusinessUseCases>"
				+ "</Config></TemplateManager></EssentialTemplateManagers>");
		// The Loan use case lists its one form by name, and the form file gives that form a Model
		// node.
		Files.writeString(configuration.resolve("Loan_3.2.xml"), "<buc name=\"Loan\"><forms><form name=\"LoanDetails\"/></forms></buc>");
		Files.writeString(configuration.resolve("LoanDetails_3.2.xml"), "<Form name=\"LoanDetails\"><Model/></Form>");
		// The temporary folder comes first, then every entry of the test's own class path, so the
		// manager's classes and the rest of the configuration still resolve.
		List<URL> classPath = new ArrayList<>(List.of(configuration.toUri().toURL()));
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			classPath.add(new File(entry).toURI().toURL());
		}
		// With the platform loader as parent, the application class loader is skipped and every
		// project class is loaded again by this loader. Those classes are distinct from the test's
		// own, so the rest of the test works by reflection instead of casts; closing the loader
		// releases the files it opened.
		try (URLClassLoader loader = new URLClassLoader(classPath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
			Object manager = loader.loadClass(DefaultTemplateManager.class.getName()).getConstructor().newInstance();
			Set<String> owners = new TreeSet<>();
			// The (Object) cast passes null as the single String argument; an uncast null would be
			// taken as the whole varargs array.
			for (Object resource : (List<?>) manager.getClass().getMethod("getTemplates", String.class).invoke(manager, (Object) null)) {
				// Forms are told apart by simple class name, because instanceof Form would test
				// against the test's own Form class and never match.
				if (resource.getClass().getSimpleName().equals("Form")) {
					Object buc = resource.getClass().getMethod("getBusinessUseCase").invoke(resource);
					owners.add(resource.getClass().getMethod("getFormName").invoke(resource) + "@" + buc.getClass().getMethod("getBucName").invoke(buc));
				}
			}
			assertEquals(Set.of("CustomerDetails@AccountOpening", "Nominee@AccountOpening", "LoanDetails@Loan"), owners);
		}
	}

	/**
	 * A user with no group or role is expected to get one use case, in mode RR, with its
	 * Permissions node gone. CustomerDetails has its model prefixed by the canEditPan declaration
	 * and its own Permissions removed. Nominee's model is left exactly as written, and the
	 * CustomerDetails markup has its angle brackets and quotes escaped as entities.
	 */
	@Test
	void seedBUCForAPermittedUserDropsThePermissionsAndAppliesFormPermissions() throws Exception {
		List<BusinessUseCase> seeded = seedAs(user("teller1", null, null));
		assertEquals(1, seeded.size());
		BusinessUseCase buc = seeded.get(0);
		assertEquals("AccountOpening", buc.getBucName());
		assertEquals("RR", buc.getResourceMode());
		assertTrue(buc.getConfiguration().getConfiguratioNode().searchObjectGraph("childConfigurationItems[@configNodeName='Permissions']").isEmpty());
		assertEquals(2, buc.getForms().size());
		assertTrue(model(form(buc, "CustomerDetails")).startsWith("var canEditPan=true;"));
		assertTrue(form(buc, "CustomerDetails").getConfiguration().getConfiguratioNode()
				.searchObjectGraph("childConfigurationItems[@configNodeName='Permissions']").isEmpty());
		assertEquals("var nomineeName = null;", model(form(buc, "Nominee")));
		assertTrue(((ConfigurationNode) form(buc, "CustomerDetails").getConfiguration().getConfiguratioNode()
				.searchObjectGraph("childConfigurationItems[@configNodeName='Markup']").get(0)).getTextWithinNode()
				.startsWith("&lt;input name=&#034;customerName&#034;/&gt;"));
	}

	@Test
	void seedBUCPermissionBranches() throws Exception {
		// Each line reaches a different outcome. A clerk in group branch-staff still gets the use
		// case, and the same name with role manager gets canEditPan set true. A visitor in
		// customers with role guest gets an empty list, and no user at all fails with the no-user
		// message.
		assertEquals(1, seedAs(user("clerk", "branch-staff", null)).size());
		BusinessUseCase byRole = seedAs(user("clerk", null, "manager")).get(0);
		assertTrue(model(form(byRole, "CustomerDetails")).startsWith("var canEditPan=true;"));
		assertTrue(seedAs(user("visitor", "customers", "guest")).isEmpty());
		assertEquals("no user associated with BUC", assertThrows(Exception.class, () -> seedAs(null)).getMessage());
	}

	@Test
	void aRolesGrantNeedsAMatchingDeviceWhereDevicesAreNamed() throws Exception {
		// Both configurations share one rule. The union grants the user name nobody or an empty
		// group search. The intersection grants only a user who has role manager and also a device
		// named tab-2.
		String intersection = "<Union><AllowedUsers><UserReference search=\"userName:nobody\"/></AllowedUsers><AllowedGroups><GroupReference search=\"\"/></AllowedGroups></Union>"
				+ "<Intersection><AllowedRoles><RoleReference search=\"roleName:manager\"/></AllowedRoles>"
				+ "<AllowedDevices><DeviceReference search=\"deviceName:tab-2\"/></AllowedDevices></Intersection>";
		// The clerk has the role but only device tab-1, so the intersection fails as well as the
		// union, and canSign comes out false.
		User manager = user("clerk", null, "manager");
		Device device = new Device();
		device.setDeviceName("tab-1");
		manager.getDevices().add(device);
		BusinessUseCase buc = new BusinessUseCase();
		buc.setUser(manager);
		buc.setConfiguration(parse(new BusinessUseCaseXMLHandler(), "<buc name=\"Loan\"><Permissions><Permission name=\"canView\">" + intersection + "</Permission></Permissions></buc>"));
		Form form = new Form();
		form.setBusinessUseCase(buc);
		form.setConfiguration(parse(new FormXMLHandler(), "<Form name=\"LoanDetails\"><Model>x</Model><Permissions><Permission id=\"canSign\">" + intersection + "</Permission></Permissions></Form>"));
		// The form is built first, from the use case's user, and its model gains the canSign
		// declaration ahead of the original text x.
		form.buildConfigurable();
		assertEquals("var canSign=false; x", model(form));
		// canView is refused by the same rule, and building the use case is then expected to drop
		// its configuration entirely.
		buc.buildConfigurable();
		assertNull(buc.getConfiguration());
	}

	/** The configuration a project handler builds from the document. */
	static Configuration parse(DefaultHandler handler, String xml) throws Exception {
		// getBytes uses the platform default charset; the documents the tests pass are plain
		// ASCII.
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes()), handler);
		// DefaultHandler declares no getConfiguration, so it is called by reflection; a handler
		// without that method makes this throw NoSuchMethodException.
		return (Configuration) handler.getClass().getMethod("getConfiguration").invoke(handler);
	}

	/**
	 * The logo node's text must equal the standard Base64 encoding of the image file found on the
	 * test class path.
	 */
	@Test
	void whiteLabelingImagesComeBackInBase64() throws Exception {
		Configuration whiteLabeling = templateManager.getWhiteLabelingConfiguration();
		ConfigurationNode logo = (ConfigurationNode) whiteLabeling.getConfiguratioNode()
				.searchObjectGraph("childConfigurationItems[configNodeName='LogoImage']").get(0);
		try (InputStream png = getClass().getClassLoader().getResourceAsStream("whitelabeling/logo.png")) {
			assertEquals(Base64.getEncoder().encodeToString(png.readAllBytes()), logo.getTextWithinNode());
		}
	}

	/**
	 * A use case with a user must come back as the same object, marked rejected with status code
	 * 2. One response must be queued for the device the test names, packing that use case. The
	 * queue is shared, so its size is taken first and only entries past it are read.
	 */
	@Test
	void invokeTemplateRejectsAndQueuesForPhoneGap() throws Exception {
		BusinessUseCase buc = new BusinessUseCase();
		buc.setBucName("AccountOpening");
		buc.setUser(user("teller1", null, null));
		int queued = DeviceQueue.getQueued().size();
		assertSame(buc, templateManager.invokeTemplate(buc));
		assertEquals("rejected", buc.getStatusRemark());
		assertEquals(2, buc.getStatusCode());
		APIResponse response = DeviceQueue.getQueued().get(queued);
		assertEquals("PhoneGap", response.getTargetDevice().getDeviceName());
		assertTrue(response.getPackedResources().contains(buc));

		// Without a user, invokeTemplate gives null and queues nothing, so the count stays one
		// past the start.
		BusinessUseCase withoutUser = new BusinessUseCase();
		assertNull(templateManager.invokeTemplate(withoutUser));
		assertEquals(queued + 1, DeviceQueue.getQueued().size());
	}

	/**
	 * The stored account has only its number. Asking with its id and number gives back that very
	 * instance with branch and name filled in, while an unknown number fails with the
	 * invalid-account message.
	 */
	@Test
	void fetchAccountDetailUpdatesKnownAccountsAndRefusesOthers() throws Exception {
		AccountDetails stored = new AccountDetails();
		stored.setAccountNumber("147001");
		stored.saveOrUpdate();
		AccountDetails asked = new AccountDetails();
		asked.setId(stored.getId());
		asked.setAccountNumber("147001");
		AccountDetails fetched = templateManager.fetchAccountDetail(asked);
		assertSame(stored, fetched);
		assertEquals("CP, Delhi", fetched.getBranch());
		assertEquals("Account-1", fetched.getName());
		AccountDetails unknown = new AccountDetails();
		unknown.setAccountNumber("999");
		assertEquals("not valid account number", assertThrows(Exception.class, () -> templateManager.fetchAccountDetail(unknown)).getMessage());
	}

	@Test
	void storedTemplatesCanBeSearchedBack() throws Exception {
		// A fresh applicant id lets the search pick out this use case alone, even though other
		// tests store use cases in the same store.
		BusinessUseCase buc = seedAs(user("teller1", null, null)).get(0);
		buc.setApplicantId("applicant-store");
		templateManager.storeAllTemplates(new ArrayList<>(List.of(buc)));
		BusinessUseCase example = new BusinessUseCase();
		// The example's properties are nulled before the applicant id is set, and search must give
		// back exactly the stored use case.
		HibernateUtil.nullifyObjectProperties(example);
		example.setApplicantId("applicant-store");
		assertEquals(List.of(buc), example.search());
		Form nominee = form(buc, "Nominee");
		// Loading a form of the stored use case must give the same instance back, so the forms are
		// expected to be stored along with their use case.
		assertSame(nominee, HibernateUtil.load(nominee));

		Form single = new Form();
		single.setFormName("standalone");
		// A form stored on its own, with no use case, must be given an id.
		templateManager.storeTemplate(single);
		assertNotNull(single.getId());
	}

	@Test
	void updateJobRebuildsChangedTemplatesAndQueuesToTheUser() throws Exception {
		User teller = user("teller1", null, null);
		BusinessUseCase buc = seedAs(teller).get(0);
		buc.setApplicantId("applicant-job");
		templateManager.storeTemplate(buc);
		UpdateBUCTemplateJob job = new UpdateBUCTemplateJob();
		// Every later count is relative to this size. A run with nothing changed queues nothing.
		int queued = DeviceQueue.getQueued().size();
		job.executionProcess(null);
		assertEquals(queued, DeviceQueue.getQueued().size());

		// A stale checksum on one form makes the next run queue one response for the use case's
		// own user instance. That run stores a fresh checksum, so a third run queues nothing.
		form(buc, "Nominee").setConfigurationCheckSum("stale");
		job.executionProcess(null);
		assertEquals(queued + 1, DeviceQueue.getQueued().size());
		assertSame(teller, DeviceQueue.getQueued().get(queued).getTargetUser());
		assertNotNull(form(buc, "Nominee").getConfigurationCheckSum());
		job.executionProcess(null);
		assertEquals(queued + 1, DeviceQueue.getQueued().size());

		// A stale checksum on the use case, and then another on a form, each make one more run
		// queue one response: two runs give queued + 3.
		buc.setConfigurationCheckSum("stale");
		job.executionProcess(null);
		form(buc, "Nominee").setConfigurationCheckSum("stale");
		job.executionProcess(null);
		assertEquals(queued + 3, DeviceQueue.getQueued().size());

		// A run with the stored device and the organization renamed must still queue the update.
		// The finally restores both names because load and other tests look these objects up by
		// those names.
		Device phoneGap = new Device();
		phoneGap.setDeviceName("PhoneGap");
		phoneGap = (Device) HibernateUtil.getMatchingSaveable(phoneGap);
		Organization organization = (Organization) ThreadUtils.getThreadVariable("organization");
		phoneGap.setDeviceName("retired");
		organization.setOrgName("renamed");
		try {
			buc.setConfigurationCheckSum("stale");
			job.executionProcess(null);
		} finally {
			phoneGap.setDeviceName("PhoneGap");
			organization.setOrgName("ICICI Bank");
		}
		assertEquals(queued + 4, DeviceQueue.getQueued().size());
	}
}
