/*
 * Registry that JAXB scans to find the element classes of this package, and that callers can use
 * to build them. Each no-argument create method returns a new empty instance with its fields unset
 * and keeps no state, so one factory can be shared. The one element declaration wraps an
 * AuthenticatedUser in a JAXBElement under a fixed qualified name, which lets it be marshalled as
 * a top-level element.
 */
package com.nortetix.docubin.ws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory
{
    /**
     * Namespace plus local name AuthenticatedUser, built once and reused by every wrapping call,
     * so the element name cannot drift between calls.
     */
    private static final QName _AuthenticatedUser_QNAME = new QName("http://nortetix.com/DocuBin", "AuthenticatedUser");

    public MoveItemResponse createMoveItemResponse()
    {
        return new MoveItemResponse();
    }

    public GetItemFullInfo createGetItemFullInfo()
    {
        return new GetItemFullInfo();
    }

    public WsmTempValue createWsmTempValue()
    {
        return new WsmTempValue();
    }

    public DidUploadResponse createDidUploadResponse()
    {
        return new DidUploadResponse();
    }

    public LockItem createLockItem()
    {
        return new LockItem();
    }

    public WsmSystemInfo createWsmSystemInfo()
    {
        return new WsmSystemInfo();
    }

    public GetItemAndChildrenShortInfo createGetItemAndChildrenShortInfo() 
    {
        return new GetItemAndChildrenShortInfo();
    }

    public WsmResult createWsmResult()
    {
        return new WsmResult();
    }

    public MakeFolder createMakeFolder()
    {
        return new MakeFolder();
    }

    public DidUpload createDidUpload()
    {
        return new DidUpload();
    }

    public CancelUpload createCancelUpload()
    {
        return new CancelUpload();
    }

    public MoveItem createMoveItem()
    {
        return new MoveItem();
    }

    public GetItemAndChildrenShortInfoResponse createGetItemAndChildrenShortInfoResponse()
    {
        return new GetItemAndChildrenShortInfoResponse();
    }

    public UnlockItem createUnlockItem()
    {
        return new UnlockItem();
    }

    public WsmFullInfo createWsmFullInfo()
    {
        return new WsmFullInfo();
    }

    /**
     * This overload only returns a bare AuthenticatedUser; the overload that takes a value,
     * further down, is the one that attaches the element name.
     */
    public AuthenticatedUser createAuthenticatedUser()
    {
        return new AuthenticatedUser();
    }

    public GetItemShortInfo createGetItemShortInfo()
    {
        return new GetItemShortInfo();
    }

    public GetItemFullInfoResponse createGetItemFullInfoResponse()
    {
        return new GetItemFullInfoResponse();
    }

    public WillUpload createWillUpload()
    {
        return new WillUpload();
    }

    public GetSystemInfoResponse createGetSystemInfoResponse()
    {
        return new GetSystemInfoResponse();
    }

    public UnlockItemResponse createUnlockItemResponse()
    {
        return new UnlockItemResponse();
    }

    public LockItemResponse createLockItemResponse()
    {
        return new LockItemResponse();
    }

    public WsmShortInfoChildren createWsmShortInfoChildren()
    {
        return new WsmShortInfoChildren();
    }

    public WsmShortInfo createWsmShortInfo()
    {
        return new WsmShortInfo();
    }

    public GetItemShortInfoResponse createGetItemShortInfoResponse()
    {
        return new GetItemShortInfoResponse();
    }

    public WsmChildContent createWsmChildContent()
    {
        return new WsmChildContent();
    }

    public GetSystemInfo createGetSystemInfo()
    {
        return new GetSystemInfo();
    }

    public MarkDeleted createMarkDeleted()
    {
        return new MarkDeleted();
    }

    public MakeFolderResponse createMakeFolderResponse()
    {
        return new MakeFolderResponse();
    }

    public MarkDeletedResponse createMarkDeletedResponse()
    {
        return new MarkDeletedResponse();
    }

    public WillUploadResponse createWillUploadResponse()
    {
        return new WillUploadResponse();
    }

    public CancelUploadResponse createCancelUploadResponse()
    {
        return new CancelUploadResponse();
    }

    public WsmSuperContainerPath createWsmSuperContainerPath()
    {
        return new WsmSuperContainerPath();
    }

    /**
     * The namespace and name in the annotation must stay equal to the QName constant, because JAXB
     * matches incoming elements by the annotation while the wrapper carries the constant.
     */
    @XmlElementDecl(namespace="http://nortetix.com/DocuBin", name="AuthenticatedUser")
    public JAXBElement<AuthenticatedUser> createAuthenticatedUser(AuthenticatedUser value)
    {
        // A null scope marks the declaration as global, so the element may stand at document
        // level; the declared class tells the marshaller which mapping to apply to the value.
        return new JAXBElement<>(_AuthenticatedUser_QNAME, AuthenticatedUser.class, null, value);
    }
}
