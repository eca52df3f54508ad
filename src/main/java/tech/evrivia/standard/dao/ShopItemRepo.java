/*
 * Provides the standard JPA operations for shop item rows.
 */
package tech.evrivia.standard.dao;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.plugin.ShopItem;

@Repository
public interface ShopItemRepo extends JpaRepository<ShopItem, String> {
}
