/* Stand-in of the platform's metadata categories (stubs/). */
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity
}
