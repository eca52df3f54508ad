package tech.evrivia.standard.dao;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.BrokerageRateInformation;

/**
 * 佣金
 */
@Repository
public interface BrokerageRateInformationRepo extends JpaRepository<BrokerageRateInformation, String> {

    /**
     * 平台, 一级目录查询佣金信息
     */
    List<BrokerageRateInformation> findBrokerageRateInformationByPlatformAndCateLv1nameOrderByMinValue(String platform, String cateLv1name);

    /**
     * 根据平台查找对应的佣金信息
     */
    List<BrokerageRateInformation> findByPlatformOrderByMinValue(String platform);
}
