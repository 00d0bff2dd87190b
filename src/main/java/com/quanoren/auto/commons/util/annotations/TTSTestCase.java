package com.quanoren.auto.commons.util.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * ***********************************
 * Example
 * @TTSTestCase(tcid = "TC12345", envs = {"ENV_1", "ENV_2"})
 *
 * *********************************** 
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface TTSTestCase {

	/* Accepts Test Case ID */
	public String tcid();
	
	/* Accepts the names of the environments */
	public String[] envs() default {} ;
	
}
