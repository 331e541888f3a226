/* Stand-in of the platform's MetadataDao (stubs/): entity metadata kept in memory, its id being
 * the entity number. */
package kd.bos.metadata.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.metadata.entity.EntityMetadata;

public class MetadataDao {

    private static final Map<String, EntityMetadata> ENTITIES = new ConcurrentHashMap<>();

    public static void save(EntityMetadata metadata) {
        ENTITIES.put(metadata.getNumber(), metadata);
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return ENTITIES.containsKey(number) ? number : null;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return id == null ? null : ENTITIES.get(id);
    }
}
