/*
 * Declares image operations on Attachment objects. Each takes a string-keyed parameter map whose
 * keys the interface leaves to implementations, and each may throw Exception. The methods fall
 * into four groups: quality checks that return Boolean, transforms and presets that return an
 * Attachment, data extraction that returns either text or an Attachment, and face-related zone and
 * comparison queries. The interface extends AbstractedFunctionality, the same base type that
 * SubmissionManager and AuthorizationManagement extend.
 */
package com.garlevel.essentials.imageprocessing.interfaces;

import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.Attachment;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;

import java.util.Map;

public interface ImageProcessor extends AbstractedFunctionality
{
    
    /**
     * The boxed Boolean return type lets an implementation return null as well as true or false,
     * so a caller that unboxes the result has to allow for null.
     */
    public Boolean isMotionBlurDetected(Attachment attachment, Map<String, String> parameters) throws Exception;        
    
    public Boolean isDefocusDetected(Attachment attachment, Map<String, String> parameters) throws Exception;
    
    public Boolean isGlareDetected(Attachment attachment, Map<String, String> parameters) throws Exception;

    public Boolean isNoiseDetected(Attachment attachment, Map<String, String> parameters) throws Exception;
    
    /**
     * Compares attachment against referenceAttachment in that argument order, which is the same
     * two-image shape that isFaceMatching uses.
     */
    public Boolean isFingerPrintMatched(Attachment attachment, Attachment referenceAttachment, Map<String, String> parameters) throws Exception;
    
	/**
	 * Each transform returns an Attachment rather than void, so callers should keep the returned
	 * object. The interface does not say whether the input is also changed.
	 */
	public Attachment autoAdjustBrightness(Attachment attachment, Map<String, String> parameters) throws Exception;
	public Attachment autoEnhance(Attachment attachment, Map<String, String> parameters) throws Exception;
	public Attachment autoCrop(Attachment attachment, Map<String, String> parameters) throws Exception;
	public Attachment binarize(Attachment attachment, Map<String, String> parameters) throws Exception;
	public Attachment cleanBackGround(Attachment attachment, Map<String, String> parameters) throws Exception;
	public Attachment grayscale(Attachment attachment, Map<String, String> parameters) throws Exception;
        public Attachment removeNoise(Attachment attachment, Map<String, String> parameters) throws Exception;
	public Attachment invert(Attachment attachment, Map<String, String> parameters) throws Exception;
	public Attachment rotate(Attachment attachment, Map<String, String> parameters) throws Exception;
	public Attachment sharpen(Attachment attachment, Map<String, String> parameters) throws Exception;
	public Attachment correctPerspective(Attachment attachment, Map<String, String> parameters) throws Exception;
	public Attachment deskew(Attachment attachment, Map<String, String> parameters) throws Exception;
	
	/**
	 * The presets have exactly the same signature as the single transforms above: one Attachment
	 * and a parameter map in, one Attachment out.
	 */
	public Attachment businessCardPreset(Attachment attachment, Map<String, String> parameters) throws Exception;
	public Attachment spyShotPreset(Attachment attachment, Map<String, String> parameters) throws Exception;
	public Attachment streetShotPreset(Attachment attachment, Map<String, String> parameters) throws Exception;
	public Attachment brightOnDarkPreset(Attachment attachment, Map<String, String> parameters) throws Exception;
	public Attachment stampedPaperPreset(Attachment attachment, Map<String, String> parameters) throws Exception;
	public Attachment blackAndWhitePreset(Attachment attachment, Map<String, String> parameters) throws Exception;
	public Attachment receiptPreset(Attachment attachment, Map<String, String> parameters) throws Exception;
    
    /**
     * OCR and ICR results come back as a String, whereas the OBR and OMR methods below return an
     * Attachment.
     */
    public String extractDataUsingOCR(Attachment attachment, Map<String, String> parameters) throws Exception;

    public String extractDataUsingICR(Attachment attachment, Map<String, String> parameters) throws Exception;

    public Attachment extractDataUsingOBR(Attachment attachment, Map<String, String> parameters) throws Exception;

    public Attachment extractDataUsingOMR(Attachment attachment, Map<String, String> parameters) throws Exception;

    public Attachment compressImage(Attachment attachment, Map<String, String> parameters) throws Exception;

    public Attachment getZone(Attachment attachment, Map<String, String> parameters) throws Exception;
    
    /**
     * Coordinates come back as a String-to-String map, so numbers arrive as text and the key names
     * are set only by the implementation.
     */
    public Map<String, String>getFacialZoneCoordinates(Attachment attachment, Map<String, String> parameters) throws Exception;

    public Boolean isFaceMatching(Attachment attachment, Attachment referenceAttachment, Map<String, String> parameters) throws Exception;
    
}
