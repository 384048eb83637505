/* Stand-in for the host platform core (not available here): bean to and from JSON, through Jackson. */
package com.garlevel.mcap.core.external.utils;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreType;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;

import java.sql.Blob;
import java.sql.Clob;
import java.util.Set;

public class JSONUtils {
	/** Database LOB columns are not part of an entity's JSON. */
	@JsonIgnoreType
	private interface NotInJson {
	}

	/** A resource met again inside itself, such as a form's use case, is written as its "@ref" number. */
	@JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "@ref")
	private interface WrittenOnce {
	}

	public static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.addMixIn(Blob.class, NotInJson.class).addMixIn(Clob.class, NotInJson.class)
			.addMixIn(Resource.class, WrittenOnce.class);

	/** The object's properties as JSON; a resource's excluded attributes are left out. */
	public static String toJSON(Object object) throws Exception {
		Object tree = MAPPER.valueToTree(object);
		if (object instanceof Resource && tree instanceof ObjectNode) {
			Set<String> excluded = ((Resource) object).getExcludedAttributes();
			if (excluded != null) {
				((ObjectNode) tree).remove(excluded);
			}
		}
		return MAPPER.writeValueAsString(tree);
	}

	/** The object of the class that the JSON names in its "class" member. */
	public static Object fromJSONNamingItsClass(ObjectNode json) throws Exception {
		return MAPPER.treeToValue(json, Class.forName(json.remove("class").asText()));
	}

	public static void fromJSON(String json, Object object) throws Exception {
		MAPPER.readerForUpdating(object).readValue(json);
	}
}
