/*
 * Reads size image rows, either through specifications or through a four-field exact match.
 */
package tech.evrivia.standard.dao;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.SizeImageModel;

@Repository
public interface SizeImageRepo extends JpaRepository<SizeImageModel, String>, JpaSpecificationExecutor<SizeImageModel> {

    /**
     * All four fields must match; in Spring Data derived queries a null argument becomes an IS
     * NULL condition.
     */
    List<SizeImageModel> findSizeImageByCatIdAndBrandNameAndGenderAndPlatform(String catId, String brandName,String gender, String platform);
}
