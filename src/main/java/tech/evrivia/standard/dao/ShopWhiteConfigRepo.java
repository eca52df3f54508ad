/*
 * Provides the standard JPA operations for shop whitelist config rows, plus specification queries
 * for dynamic filters.
 */
package tech.evrivia.standard.dao;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.plugin.ShopWhiteConfig;

@Repository
public interface ShopWhiteConfigRepo extends JpaRepository<ShopWhiteConfig, String>, JpaSpecificationExecutor<ShopWhiteConfig> {

}
