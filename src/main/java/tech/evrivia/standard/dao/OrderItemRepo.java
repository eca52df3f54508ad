/*
 * Reads order rows by platform and order number, by primary-key lists, or through specifications
 * for dynamic filters.
 */
package tech.evrivia.standard.dao;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.OrderItem;

@Repository
public interface OrderItemRepo extends JpaRepository<OrderItem, String>, JpaSpecificationExecutor<OrderItem> {

    Optional<OrderItem> findByPlatformAndOrderId(String platform, String orderId);

    /**
     * Native SQL against order_t that matches primary keys, with the id list expanded into the IN
     * clause.
     */
    @Query(value = "select * from order_t where id in (:ids)", nativeQuery = true)
    List<OrderItem> queryByIds(@Param("ids") List<String> ids);

    /**
     * JPQL over the orderId field, so it matches order numbers rather than primary keys, and it
     * returns one page.
     */
    @Query("select o from OrderItem o where o.orderId in (:orderId)")
    Page<OrderItem> queryByOrderIds(@Param("orderId") List<String> orderIds, Pageable pageable);
}
