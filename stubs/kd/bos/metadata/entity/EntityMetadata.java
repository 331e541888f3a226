/* Stand-in of the platform's EntityMetadata (stubs/): an entity number with the custom properties
 * of its root entity, which is the metadata itself here. */
package kd.bos.metadata.entity;

import java.util.HashMap;
import java.util.Map;

public class EntityMetadata {

    private final String number;
    private final Map<String, Object> customProperties = new HashMap<>();

    public EntityMetadata(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public EntityMetadata getRootEntity() {
        return this;
    }

    public Map<String, Object> getCustomProperties() {
        return customProperties;
    }
}
