/*
 * Empty base class whose class-level mapping gives subclasses the "page" path prefix.
 */
package tech.evrivia.controller;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("page")
public class BaseController {

}
