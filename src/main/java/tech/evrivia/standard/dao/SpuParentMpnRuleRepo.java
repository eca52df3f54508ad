/*
 * Provides the standard JPA operations for spu parent mpn rules, plus specification queries for
 * dynamic filters.
 */
package tech.evrivia.standard.dao;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.SpuParentMpnRule;

@Repository
public interface SpuParentMpnRuleRepo extends JpaRepository<SpuParentMpnRule, String>, JpaSpecificationExecutor<SpuParentMpnRule> {

}
