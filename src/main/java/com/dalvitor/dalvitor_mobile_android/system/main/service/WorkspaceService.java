/*
 * Loads the current workspace context from the server's /rest/workspace endpoint and keeps the
 * returned DTO as a JSON file under /tmp/wsdto, named by workspace code and version. A later load
 * sends the cached version along. When the reply carries that same version, the context is rebuilt
 * from the cached file; otherwise it is built from the reply, which is then saved in place of
 * files of other versions. After each load the workspace code is stored per signed-in user in the
 * application config, and getDefaultWorkspaceCodeForUser reads it back. The Completable from
 * initialize must have been subscribed before that method is used, since it supplies the Context
 * it reads resources from.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.service;

import android.content.Context;

import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;
import com.dalvitor.dalvitor_mobile_android.core.service.RxInitializingService;
import com.dalvitor.dalvitor_mobile_android.core.service.http.HttpClientService;
import com.dalvitor.dalvitor_mobile_android.core.service.http.ObjectMapperFactory;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.FileUtilityService;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.WorkspaceContextDto;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.WorkspaceContext;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;

import java.io.File;

public class WorkspaceService implements RxInitializingService
{
    /**
     * Shared instance, created by the first getInstance call; the public constructor still allows
     * separate instances.
     */
    private static WorkspaceService instance =null;

    public static WorkspaceService getInstance()
    {
        if(instance==null)
            instance=new WorkspaceService();
        return instance;
    }

    /**
     * Base config key; a colon and the user code are appended to make one key per user.
     */
    private final String lastWorkspaceCodeConfigKey="lastWorkspaceCode";
    /**
     * Directory of cached workspace DTO files, one file per workspace code and version.
     */
    private final String wstDtoPath="/tmp/wsdto";
    /**
     * Used as both the first and the last name part, so a saved name such as WS#main#7#WS.json
     * splits on '#' into four parts: WS, code, version and WS.json.
     */
    private final String wsVersionFilePreAndPostfix="WS";
    private final String wsVersionSplitChar="#";

    public WorkspaceService()
    {
    }

    private Context context;
    private WorkspaceContext workspaceContext;

    public WorkspaceContext getWorkspaceContext()
    {
        return workspaceContext;
    }

    /**
     * Scans the cache directory for the first file whose name splits into four parts with the
     * given code in second place, and returns the third part. Example: WS#main#7#WS.json for code
     * main yields 7. Returns null when the directory is missing, empty or holds no match, which
     * makes initializeWorkspaceContext ask the server without a version.
     */
    private String getSavedWorkspaceDtoVersion(String workspaceCode)
    {
        if(FileUtilityService.directoryExists(wstDtoPath))
        {
            File[] existingWorkspaceDTOs=FileUtilityService.listFilesInPath(wstDtoPath);
            if(existingWorkspaceDTOs!=null && existingWorkspaceDTOs.length>0)
                for(File file:existingWorkspaceDTOs)
                {
                    String fileName = file.getName();
                    String[] splittedFileName = fileName.split(wsVersionSplitChar);
                    if(splittedFileName.length==4 && splittedFileName[1].equals(workspaceCode))
                        return splittedFileName[2];
                }
        }
        return null;
    }

    /**
     * Removes every file in the cache directory but keeps the directory itself; does nothing when
     * the directory does not exist.
     */
    public void deleteAllWorkspaceDtos()
    {
        if(FileUtilityService.directoryExists(wstDtoPath))
        {
            File[] existingWorkspaceDTOs=FileUtilityService.listFilesInPath(wstDtoPath);
            if(existingWorkspaceDTOs!=null && existingWorkspaceDTOs.length>0)
                for(File file:existingWorkspaceDTOs)
                    file.delete();
        }
    }

    /**
     * Finds the cached file for the code by the same name rule as getSavedWorkspaceDtoVersion and
     * parses it as JSON. A read or parse failure becomes a GiCoreException; no match gives null.
     */
    private WorkspaceContextDto getWorkspaceContextDto(String workspaceCode)
    {
        File[] existingWorkspaceDTOs=FileUtilityService.listFilesInPath(wstDtoPath);
        if(existingWorkspaceDTOs!=null && existingWorkspaceDTOs.length>0)
            for(File file:existingWorkspaceDTOs)
            {
                String fileName = file.getName();
                String[] splittedFileName = fileName.split(wsVersionSplitChar);
                if(splittedFileName.length==4 && splittedFileName[1].equals(workspaceCode))
                {
                    try
                    {
                        return ObjectMapperFactory.getObjectMapper().readValue(file, WorkspaceContextDto.class);
                    }
                    catch(Exception e)
                    {
                        throw new GiCoreException("Can not read file to build a WorkspaceContextDto");
                    }
                }
            }

        return null;
    }

    /**
     * Stores the DTO as the cache file for its code and version, creating the directory first when
     * it is absent.
     */
    private void saveWorkspaceContextDto(String workspaceCode, WorkspaceContextDto workspaceContextDto)
    {
        if(!FileUtilityService.directoryExists(wstDtoPath))
            FileUtilityService.createDirectory(wstDtoPath);

        File[] existingWorkspaceDTOs=FileUtilityService.listFilesInPath(wstDtoPath);
        String newVersion=workspaceContextDto.getVersion();
        if(existingWorkspaceDTOs!=null && existingWorkspaceDTOs.length>0)
            for(File file:existingWorkspaceDTOs)
            {
                String fileName=file.getName();
                String[] splittedFileName=fileName.split(wsVersionSplitChar);
                // Any four-part file whose version differs from the new one is deleted, whatever
                // workspace code it holds; files with the same version stay.
                if(splittedFileName.length==4 && !splittedFileName[2].equals(newVersion))
                    FileUtilityService.deleteFile(wstDtoPath+ "/" +file.getName());
            }

        // Example: code main with version 7 gives /tmp/wsdto/WS#main#7#WS.json.
        File newFile=FileUtilityService.createFile(wstDtoPath+ "/" +wsVersionFilePreAndPostfix+wsVersionSplitChar+workspaceCode+wsVersionSplitChar+newVersion+wsVersionSplitChar+wsVersionFilePreAndPostfix+".json");
        try
        {
            byte[] workspaceContextDtoByteArray = ObjectMapperFactory.getObjectMapper().writeValueAsBytes(workspaceContextDto);
            FileUtilityService.writeToFile(newFile, workspaceContextDtoByteArray);
        }
        catch (Exception e)
        {
            throw new GiCoreException("Can not serialize workspaceContextDto to json string");
        }
    }

    /**
     * Builds the request from the cached version, which is looked up right away at call time
     * rather than on subscription. Example with cached version 7:
     * /rest/workspace?workspaceCode=main&isMobile=true&version=7; without a cache the version
     * parameter is left off. The returned Completable carries no value, because the mapping step
     * keeps the loaded context in the workspaceContext field.
     */
    public Completable initializeWorkspaceContext(final String workspaceCode)
    {
        final String version=getSavedWorkspaceDtoVersion(workspaceCode);
        String path="/rest/workspace";
        path+=("?workspaceCode="+workspaceCode);
        path+=("&isMobile="+"true");
        if(version!=null)
            path+=("&version="+version);

        return HttpClientService.getInstance().getAsObject(path, WorkspaceContextDto.class).map(new Function<WorkspaceContextDto, WorkspaceContext>()
        {
            @Override
            public WorkspaceContext apply(WorkspaceContextDto workspaceContextDto) throws Exception
            {
                //version degismemis, yani saklanan dto su anki ile uyumlu
                if(version!=null && workspaceContextDto.getVersion().equals(version))
                {
                    // The reply's content is not used here; the context comes from the cached file
                    // with the matching version.
                    workspaceContext=new WorkspaceContext(getWorkspaceContextDto(workspaceCode));
                }
                else
                {
                    workspaceContext=new WorkspaceContext(workspaceContextDto);
                    // Saving runs after the field is set, so a serialization failure leaves the
                    // new context in place while the thrown exception ends the stream with an
                    // error.
                    saveWorkspaceContextDto(workspaceCode, workspaceContextDto);
                }
                // Needs workspaceContext already assigned, since it reads the workspace code from
                // it.
                updateLastWorkspaceCodeConfig();
                return workspaceContext;
            }
        }).flatMapCompletable(new Function<WorkspaceContext, CompletableSource>() {
            @Override
            public CompletableSource apply(WorkspaceContext workspaceContext) throws Exception {
                // The mapped context is dropped; subscribers only learn that loading finished.
                return Completable.complete();
            }
        });
    }

    /**
     * Stores the loaded workspace code under the per-user key, e.g. lastWorkspaceCode:u42 for user
     * code u42; anonymous users store nothing.
     */
    private void updateLastWorkspaceCodeConfig()
    {
        if(!AuthenticationService.getInstance().getCurrentUserContext().getIsAnonymous())
        {
            String userSpecificlastWorkspaceCodeConfigKey=lastWorkspaceCodeConfigKey+":"+AuthenticationService.getInstance().getCurrentUserContext().getUserCode();
            ApplicationConfigService.getInstance().setString(userSpecificlastWorkspaceCodeConfigKey , workspaceContext.getWorkspaceDescriptor().getWorkspaceCode());
        }
    }

    /**
     * Picks the workspace code to open, in this order: the per-user config value when present,
     * then a non-empty USER_DEFAULT_WORKSPACE entry from the user's setting map, then the
     * default_workspace_code string resource. Anonymous users always get the resource value. The
     * context field must have been set through initialize first.
     */
    public String getDefaultWorkspaceCodeForUser()
    {
        String workspaceCode=context.getResources().getString(R.string.default_workspace_code);

        if(! AuthenticationService.getInstance().getCurrentUserContext().getAnonymous())
        {
            String userSpecificlastWorkspaceCodeConfigKey=lastWorkspaceCodeConfigKey+":"+AuthenticationService.getInstance().getCurrentUserContext().getUserCode();
            String lastWorkspaceCodeTakenFromConfig= ApplicationConfigService.getInstance().getString(userSpecificlastWorkspaceCodeConfigKey);
            if(lastWorkspaceCodeTakenFromConfig!=null)
                return  lastWorkspaceCodeTakenFromConfig;
            else
            {
                if(AuthenticationService.getInstance().getCurrentUserContext().getUserSettingMap()!=null && AuthenticationService.getInstance().getCurrentUserContext().getUserSettingMap().size()>0)
                {
                    Object userDefaultWorkspaceCode= AuthenticationService.getInstance().getCurrentUserContext().getUserSettingMap().get("USER_DEFAULT_WORKSPACE");
                    if(userDefaultWorkspaceCode!=null )
                    {
                        // The setting is held as an Object and turned into text here; an empty
                        // result falls back to the resource default.
                        String wsc=String.valueOf(userDefaultWorkspaceCode);
                        if(wsc.length()>0)
                            return wsc;
                        else
                            return workspaceCode;
                    }
                    else
                        return workspaceCode;
                }
                else
                    return workspaceCode;
            }
        }
        else
            return workspaceCode;
    }

    @Override
    public Completable initialize(final Context context)
    {
        // The context is stored only when the returned Completable is subscribed, not when
        // initialize is called.
        return Completable.create(new CompletableOnSubscribe()
        {
            @Override
            public void subscribe(CompletableEmitter completableEmitter) throws Exception
            {
                WorkspaceService.this.context=context;
                completableEmitter.onComplete();
            }
        });
    }
}
