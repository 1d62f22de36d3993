/*
 * Declares the client-side contract of the document-store SOAP service as a JAX-WS endpoint
 * interface. Each method is one operation: the runtime packs its arguments into the matching
 * request wrapper bean and unpacks its result from the single element of the response wrapper. For
 * example, didUpload's eight body arguments fill DidUpload's fields in the same order, and its
 * result comes from Wsm_Result in DidUploadResponse. Every operation also takes an
 * AuthenticatedUser, which travels as a SOAP header rather than in the body. That header uses the
 * service namespace, not the nested namespace the body elements use. DocuBin_Service hands out
 * proxies that implement this interface.
 */
package com.nortetix.docubin.ws;

import java.math.BigDecimal;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * This name is the port type that DocuBin_Service asks for. The runtime matches SOAP elements by
 * qualified name, so the operation, wrapper and parameter names and namespaces in the annotations
 * below must agree with the wrapper beans' root elements. Numeric parameters such as FileSize,
 * PageCount, Height, Width and MoveItem's Override are xs:decimal and bind to BigDecimal, so a
 * page count of 3 is passed as BigDecimal.valueOf(3).
 */
@WebService(name = "DocuBin", targetNamespace = "http://nortetix.com/DocuBin")
@XmlSeeAlso({
    // Adds ObjectFactory to the JAXB context built for this interface, so the types and element
    // declarations it provides can be bound, in addition to those reached from the method
    // signatures.
    ObjectFactory.class
})
public interface DocuBin {


    /**
     * 
     * @param authenticatedUser
     * @return
     *     returns com.nortetix.docubin.ws.WsmSystemInfo
     */
    @WebMethod(operationName = "GetSystemInfo")
    @WebResult(name = "Wsm_SystemInfo", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
    @RequestWrapper(localName = "GetSystemInfo", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.GetSystemInfo")
    @ResponseWrapper(localName = "GetSystemInfoResponse", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.GetSystemInfoResponse")
    public WsmSystemInfo getSystemInfo(
        @WebParam(name = "AuthenticatedUser", targetNamespace = "http://nortetix.com/DocuBin", header = true, partName = "login")
        AuthenticatedUser authenticatedUser);

    /**
     * 
     * @param authenticatedUser
     * @param path
     * @return
     *     returns com.nortetix.docubin.ws.WsmShortInfo
     */
    @WebMethod(operationName = "GetItemShortInfo")
    @WebResult(name = "Wsm_ShortInfo", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
    @RequestWrapper(localName = "GetItemShortInfo", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.GetItemShortInfo")
    @ResponseWrapper(localName = "GetItemShortInfoResponse", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.GetItemShortInfoResponse")
    public WsmShortInfo getItemShortInfo(
        @WebParam(name = "Path", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        String path,
        @WebParam(name = "AuthenticatedUser", targetNamespace = "http://nortetix.com/DocuBin", header = true, partName = "login")
        AuthenticatedUser authenticatedUser);

    /**
     * 
     * @param authenticatedUser
     * @param path
     * @return
     *     returns com.nortetix.docubin.ws.WsmShortInfoChildren
     */
    @WebMethod(operationName = "GetItemAndChildrenShortInfo")
    @WebResult(name = "Wsm_ShortInfoChildren", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
    @RequestWrapper(localName = "GetItemAndChildrenShortInfo", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.GetItemAndChildrenShortInfo")
    @ResponseWrapper(localName = "GetItemAndChildrenShortInfoResponse", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.GetItemAndChildrenShortInfoResponse")
    public WsmShortInfoChildren getItemAndChildrenShortInfo(
        @WebParam(name = "Path", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        String path,
        @WebParam(name = "AuthenticatedUser", targetNamespace = "http://nortetix.com/DocuBin", header = true, partName = "login")
        AuthenticatedUser authenticatedUser);

    /**
     * 
     * @param authenticatedUser
     * @param path
     * @return
     *     returns com.nortetix.docubin.ws.WsmResult
     */
    @WebMethod(operationName = "LockItem")
    @WebResult(name = "Wsm_Result", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
    @RequestWrapper(localName = "LockItem", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.LockItem")
    @ResponseWrapper(localName = "LockItemResponse", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.LockItemResponse")
    public WsmResult lockItem(
        @WebParam(name = "Path", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        String path,
        @WebParam(name = "AuthenticatedUser", targetNamespace = "http://nortetix.com/DocuBin", header = true, partName = "login")
        AuthenticatedUser authenticatedUser);

    /**
     * 
     * @param authenticatedUser
     * @param path
     * @return
     *     returns com.nortetix.docubin.ws.WsmResult
     */
    @WebMethod(operationName = "UnlockItem")
    @WebResult(name = "Wsm_Result", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
    @RequestWrapper(localName = "UnlockItem", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.UnlockItem")
    @ResponseWrapper(localName = "UnlockItemResponse", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.UnlockItemResponse")
    public WsmResult unlockItem(
        @WebParam(name = "Path", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        String path,
        @WebParam(name = "AuthenticatedUser", targetNamespace = "http://nortetix.com/DocuBin", header = true, partName = "login")
        AuthenticatedUser authenticatedUser);

    /**
     * 
     * @param authenticatedUser
     * @param path
     * @return
     *     returns com.nortetix.docubin.ws.WsmSuperContainerPath
     */
    @WebMethod(operationName = "WillUpload")
    @WebResult(name = "Wsm_SuperContainerPath", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
    @RequestWrapper(localName = "WillUpload", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.WillUpload")
    @ResponseWrapper(localName = "WillUploadResponse", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.WillUploadResponse")
    public WsmSuperContainerPath willUpload(
        @WebParam(name = "Path", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        String path,
        @WebParam(name = "AuthenticatedUser", targetNamespace = "http://nortetix.com/DocuBin", header = true, partName = "login")
        AuthenticatedUser authenticatedUser);

    /**
     * 
     * @param authenticatedUser
     * @param superContainerPath
     * @param fileSize
     * @param width
     * @param pageCount
     * @param textContents
     * @param path
     * @param modTimestamp
     * @param height
     * @return
     *     returns com.nortetix.docubin.ws.WsmResult
     */
    @WebMethod(operationName = "DidUpload")
    @WebResult(name = "Wsm_Result", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
    @RequestWrapper(localName = "DidUpload", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.DidUpload")
    @ResponseWrapper(localName = "DidUploadResponse", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.DidUploadResponse")
    public WsmResult didUpload(
        @WebParam(name = "Path", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        String path,
        @WebParam(name = "FileSize", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        BigDecimal fileSize,
        @WebParam(name = "TextContents", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        String textContents,
        @WebParam(name = "PageCount", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        BigDecimal pageCount,
        @WebParam(name = "Height", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        BigDecimal height,
        @WebParam(name = "Width", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        BigDecimal width,
        @WebParam(name = "SuperContainerPath", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        String superContainerPath,
        @WebParam(name = "ModTimestamp", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        XMLGregorianCalendar modTimestamp,
        @WebParam(name = "AuthenticatedUser", targetNamespace = "http://nortetix.com/DocuBin", header = true, partName = "login")
        AuthenticatedUser authenticatedUser);

    /**
     * 
     * @param authenticatedUser
     * @param path
     * @return
     *     returns com.nortetix.docubin.ws.WsmResult
     */
    @WebMethod(operationName = "CancelUpload")
    @WebResult(name = "Wsm_Result", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
    @RequestWrapper(localName = "CancelUpload", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.CancelUpload")
    @ResponseWrapper(localName = "CancelUploadResponse", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.CancelUploadResponse")
    public WsmResult cancelUpload(
        @WebParam(name = "Path", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        String path,
        @WebParam(name = "AuthenticatedUser", targetNamespace = "http://nortetix.com/DocuBin", header = true, partName = "login")
        AuthenticatedUser authenticatedUser);

    /**
     * 
     * @param authenticatedUser
     * @param path
     * @return
     *     returns com.nortetix.docubin.ws.WsmResult
     */
    @WebMethod(operationName = "MarkDeleted")
    @WebResult(name = "Wsm_Result", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
    @RequestWrapper(localName = "MarkDeleted", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.MarkDeleted")
    @ResponseWrapper(localName = "MarkDeletedResponse", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.MarkDeletedResponse")
    public WsmResult markDeleted(
        @WebParam(name = "Path", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        String path,
        @WebParam(name = "AuthenticatedUser", targetNamespace = "http://nortetix.com/DocuBin", header = true, partName = "login")
        AuthenticatedUser authenticatedUser);

    /**
     * 
     * @param authenticatedUser
     * @param path
     * @return
     *     returns com.nortetix.docubin.ws.WsmResult
     */
    @WebMethod(operationName = "MakeFolder")
    @WebResult(name = "Wsm_Result", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
    @RequestWrapper(localName = "MakeFolder", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.MakeFolder")
    @ResponseWrapper(localName = "MakeFolderResponse", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.MakeFolderResponse")
    public WsmResult makeFolder(
        @WebParam(name = "Path", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        String path,
        @WebParam(name = "AuthenticatedUser", targetNamespace = "http://nortetix.com/DocuBin", header = true, partName = "login")
        AuthenticatedUser authenticatedUser);

    /**
     * 
     * @param authenticatedUser
     * @param sourcePath
     * @param override
     * @param destinationPath
     * @return
     *     returns com.nortetix.docubin.ws.WsmResult
     */
    @WebMethod(operationName = "MoveItem")
    @WebResult(name = "Wsm_Result", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
    @RequestWrapper(localName = "MoveItem", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.MoveItem")
    @ResponseWrapper(localName = "MoveItemResponse", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.MoveItemResponse")
    public WsmResult moveItem(
        @WebParam(name = "SourcePath", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        String sourcePath,
        @WebParam(name = "DestinationPath", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        String destinationPath,
        @WebParam(name = "Override", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        BigDecimal override,
        @WebParam(name = "AuthenticatedUser", targetNamespace = "http://nortetix.com/DocuBin", header = true, partName = "login")
        AuthenticatedUser authenticatedUser);

    /**
     * 
     * @param authenticatedUser
     * @param path
     * @return
     *     returns com.nortetix.docubin.ws.WsmFullInfo
     */
    @WebMethod(operationName = "GetItemFullInfo")
    @WebResult(name = "Wsm_FullInfo", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
    @RequestWrapper(localName = "GetItemFullInfo", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.GetItemFullInfo")
    @ResponseWrapper(localName = "GetItemFullInfoResponse", targetNamespace = "http://nortetix.com/DocuBin/DocuBin", className = "com.nortetix.docubin.ws.GetItemFullInfoResponse")
    public WsmFullInfo getItemFullInfo(
        @WebParam(name = "Path", targetNamespace = "http://nortetix.com/DocuBin/DocuBin")
        String path,
        @WebParam(name = "AuthenticatedUser", targetNamespace = "http://nortetix.com/DocuBin", header = true, partName = "login")
        AuthenticatedUser authenticatedUser);

}
