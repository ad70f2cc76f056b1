/*
 * Wraps the entity REST endpoints as RxJava Single chains. Most methods build a request DTO from a
 * query context inside fromCallable, send it through HttpClientService in a flatMap, and map the
 * response DTO onto app-side entity objects. Because of fromCallable, request building and the
 * HTTP call happen only when the Single is subscribed, and exceptions arrive as error signals.
 * entityMultimediaQuery and deleteMultimedia instead build their path and obtain the HTTP Single
 * as soon as they are called. entityListQuery reads the active workspace code from
 * WorkspaceService when the request is sent.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.service;

import com.dalvitor.dalvitor_mobile_android.core.entity.LabeledEntity;
import com.dalvitor.dalvitor_mobile_android.core.service.http.HttpClientService;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityCacheModelDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityCacheModelRequestDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityCacheModelResponseDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityInfoQueryByCoordinateRequestDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityInfoQueryByCoordinateResponseDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityListQueryByLabelRequestDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityListQueryRequestDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityListQueryResponseDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityMultimediaDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityMultimediaUploadRequestDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityMultimediaUploadResponseDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityQueryRequestDtoBuilder;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityCacheModel;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityCacheModelResponse;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityDescriptor;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityInfoQueryByCoordinateContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityInfoQueryByCoordinateResponse;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryByLabelContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryResponse;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityMultimedia;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityMultimediaFileUploadContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityMultimediaQueryContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityMultimediaUploadResponse;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.ReportDescriptor;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class EntityService {

    private static EntityService instance;

    /**
     * Creates the shared instance on the first call. The service holds no other state.
     */
    public static EntityService getInstance() {
        if (instance == null) {
            instance = new EntityService();
        }
        return instance;
    }

    /**
     * Requires WorkspaceService to already hold a workspace context with a descriptor. The code is
     * read fresh on each call, so later requests see a workspace switch.
     */
    private String getWorkspaceCode() {
        return WorkspaceService.getInstance().getWorkspaceContext().getWorkspaceDescriptor().getWorkspaceCode();
    }

    /**
     * Runs one text search across several entity types. The input map gives each entity context
     * the item index to continue from, and the response maps contexts to the next index the server
     * returns.
     */
    public Single<EntityCacheModelResponse> entityQuickQuery(final Map<EntityContext, Integer> entityContextNextItemMap, final String filterValue, final int maxResultCount) {
        return Single.fromCallable(new Callable<EntityCacheModelRequestDto>() {
            @Override
            public EntityCacheModelRequestDto call() throws Exception {
                EntityCacheModelRequestDto requestDto = new EntityCacheModelRequestDto();
                requestDto.setMaxResultCount(maxResultCount);
                requestDto.setFilterValue(filterValue);
                // Deleted records are always excluded from quick search results.
                requestDto.setIncludeDeletedRecords(false);
                // The request is keyed by entity alias, not by context, so two contexts sharing an
                // alias collapse into one entry that holds the later value.
                for (EntityContext entityContext : entityContextNextItemMap.keySet()) {
                    requestDto.getEntityAliasItemIndexMap().put(entityContext.getEntityDescriptor().getEntityAlias(), entityContextNextItemMap.get(entityContext));
                }

                return requestDto;
            }
        }).flatMap(new Function<EntityCacheModelRequestDto, SingleSource<EntityCacheModelResponseDto>>() {
            @Override
            public SingleSource<EntityCacheModelResponseDto> apply(EntityCacheModelRequestDto entityCacheModelRequestDto) throws Exception {
                return HttpClientService.getInstance().postAsObject("/rest/entity/cache/list/", EntityCacheModelResponseDto.class, entityCacheModelRequestDto);
            }
        }).flatMap(new Function<EntityCacheModelResponseDto, SingleSource<? extends EntityCacheModelResponse>>() {
            @Override
            public SingleSource<? extends EntityCacheModelResponse> apply(EntityCacheModelResponseDto entityCacheModelResponseDto) throws Exception {

                // Rebuilds the alias-to-context lookup from the same input map, so that aliases in
                // the response can be turned back into the caller's own contexts.
                Map<String, EntityContext> entityAliasEntityContextMap = new HashMap<String, EntityContext>();
                for (EntityContext entityContext : entityContextNextItemMap.keySet()) {
                    entityAliasEntityContextMap.put(entityContext.getEntityDescriptor().getEntityAlias(), entityContext);
                }

                List<EntityCacheModelDto> entityCacheModelDtoList = entityCacheModelResponseDto.getEntityCacheModelList();
                List<EntityCacheModel> entityCacheModelList = new ArrayList<EntityCacheModel>();
                for (EntityCacheModelDto entityCacheModelDto : entityCacheModelDtoList) {
                    EntityCacheModel entityCacheModel = new EntityCacheModel();
                    entityCacheModel.setId(entityCacheModelDto.getId());
                    entityCacheModel.setLabel(entityCacheModelDto.getLabel());
                    // An alias that is not in the caller's map produces a model with a null entity
                    // context.
                    entityCacheModel.setEntityContext(entityAliasEntityContextMap.get(entityCacheModelDto.getEntityAlias()));
                    entityCacheModel.setEntityIdList(entityCacheModelDto.getEntityIdList());
                    entityCacheModelList.add(entityCacheModel);
                }
                EntityCacheModelResponse entityCacheModelResponse = new EntityCacheModelResponse();
                entityCacheModelResponse.setEntityCacheModelList(entityCacheModelList);

                // When the server sends no next-index map, nothing is added to the response's
                // next-index map.
                if (entityCacheModelResponseDto.getEntityAliasNextItemIndexMap() != null) {

                    Iterator<String> iter = entityCacheModelResponseDto.getEntityAliasNextItemIndexMap().keySet().iterator();
                    while (iter.hasNext()) {
                        String entityAlias = iter.next();
                        // For example, if the caller sent contexts A and B and the server returns
                        // index 20 for A's alias only, the result maps A to 20 and has no entry
                        // for B.
                        entityCacheModelResponse.getEntityContextNextItemIndexMap().put(entityAliasEntityContextMap.get(entityAlias), entityCacheModelResponseDto.getEntityAliasNextItemIndexMap().get(entityAlias));
                    }
                }

                return Single.just(entityCacheModelResponse);
            }
        });
    }

    /**
     * Fetches entity records for the context's entity type. The request body comes from
     * EntityQueryRequestDtoBuilder, and the current workspace code is passed in the ws query
     * parameter.
     */
    public Single<EntityListQueryResponse> entityListQuery(final EntityListQueryContext entityListQueryContext) {
        return Single.fromCallable(new Callable<EntityListQueryRequestDto>() {
            @Override
            public EntityListQueryRequestDto call() throws Exception {
                return EntityQueryRequestDtoBuilder.build(entityListQueryContext);
            }
        }).flatMap(new Function<EntityListQueryRequestDto, SingleSource<EntityListQueryResponseDto>>() {
            @Override
            public SingleSource<EntityListQueryResponseDto> apply(EntityListQueryRequestDto entityListQueryRequestDto) throws Exception {
                // The alias and workspace code are read when the request is sent, not when
                // entityListQuery is called.
                return HttpClientService.getInstance().postAsObject("/rest/entity/list/" + entityListQueryContext.getEntityContext().getEntityDescriptor().getEntityAlias() + "?ws=" + getWorkspaceCode(), EntityListQueryResponseDto.class, entityListQueryRequestDto);
            }
        }).flatMap(new Function<EntityListQueryResponseDto, SingleSource<EntityListQueryResponse>>() {
            @Override
            public SingleSource<EntityListQueryResponse> apply(EntityListQueryResponseDto entityListQueryResponseDto) throws Exception {
                return Single.just(new EntityListQueryResponse(entityListQueryResponseDto));
            }
        });
    }

    /**
     * Looks up entities of one type by label and returns them as id and label pairs.
     */
    public Single<List<LabeledEntity>> entityListQueryByLabel(final EntityListQueryByLabelContext entityListQueryByLabelContext) {
        return Single.fromCallable(new Callable<EntityListQueryByLabelRequestDto>() {
            @Override
            public EntityListQueryByLabelRequestDto call() throws Exception {
                return EntityQueryRequestDtoBuilder.build(entityListQueryByLabelContext);
            }
        }).flatMap(new Function<EntityListQueryByLabelRequestDto, SingleSource<EntityListQueryResponseDto>>() {
            @Override
            public SingleSource<EntityListQueryResponseDto> apply(EntityListQueryByLabelRequestDto entityListQueryByLabelRequestDto) throws Exception {
                return HttpClientService.getInstance().
                        postAsObject("/rest/entity/listByLabel/" + entityListQueryByLabelContext.getEntityContext().getEntityDescriptor().getEntityAlias(), EntityListQueryResponseDto.class, entityListQueryByLabelRequestDto);
            }
        }).flatMap(new Function<EntityListQueryResponseDto, SingleSource<List<LabeledEntity>>>() {
            @Override
            public SingleSource<List<LabeledEntity>> apply(EntityListQueryResponseDto entityListQueryResponseDto) throws Exception {
                List<Map<String, Object>> entityList = entityListQueryResponseDto.getEntityList();

                List<LabeledEntity> labeledEntityList = new ArrayList<LabeledEntity>();
                for (Map<String, Object> entity : entityList) {
                    // Rows without a label are skipped. Each kept row must carry an id, because
                    // toString is called on it directly.
                    if (entity.get("label") != null) {
                        LabeledEntity labeledEntity = new LabeledEntity();
                        labeledEntity.setId(entity.get("id").toString());
                        labeledEntity.setLabel(entity.get("label").toString());
                        labeledEntityList.add(labeledEntity);
                    }
                }

                return Single.just(labeledEntityList);
            }
        });
    }


    /**
     * Asks the server for a report on one entity, using a path made of the entity alias, the
     * report id and the entity's id entry. The reply is returned as a list of strings.
     */
    public Single<List<String>> generateReport(final EntityDescriptor entityDescriptor, final ReportDescriptor reportDescriptor, final Map<String, Object> entity) {
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Because the path is built inside fromCallable, a missing id or report id
                // surfaces as an error on the Single and not as an exception from generateReport
                // itself.
                return "/rest/entity/report/" + entityDescriptor.getEntityAlias() + "/" + reportDescriptor.getReportId().toString() + "/" + entity.get("id").toString();
            }
        }).flatMap(new Function<String, SingleSource<List<String>>>() {
            @Override
            public SingleSource<List<String>> apply(String reportPath) throws Exception {
                return HttpClientService.getInstance().getAsStringList(reportPath);
            }
        });
    }

    /**
     * Builds the same by-label request as entityListQueryByLabel but posts it to the options
     * endpoint. The strings it returns are passed on unchanged.
     */
    public Single<List<String>> entityFieldOptionListQuery(final EntityListQueryByLabelContext entityListQueryByLabelContext) {
        return Single.fromCallable(new Callable<EntityListQueryByLabelRequestDto>() {
            @Override
            public EntityListQueryByLabelRequestDto call() throws Exception {
                return EntityQueryRequestDtoBuilder.build(entityListQueryByLabelContext);
            }
        }).flatMap(new Function<EntityListQueryByLabelRequestDto, SingleSource<? extends List<String>>>() {
            @Override
            public SingleSource<? extends List<String>> apply(EntityListQueryByLabelRequestDto entityListQueryByLabelRequestDto) throws Exception {
                return HttpClientService.getInstance().postAsStringList("/rest/entity/optionsByLabel/" + entityListQueryByLabelContext.getEntityContext().getEntityDescriptor().getEntityAlias(), entityListQueryByLabelRequestDto);
            }
        });
    }

    /**
     * Queries entity info for the coordinate held in the context and resolves the returned entity
     * aliases into entity contexts.
     */
    public Single<EntityInfoQueryByCoordinateResponse> entityInfoQueryByCoordinate(final EntityInfoQueryByCoordinateContext entityInfoQueryByCoordinateContext) {
        return Single.fromCallable(new Callable<EntityInfoQueryByCoordinateRequestDto>() {
            @Override
            public EntityInfoQueryByCoordinateRequestDto call() throws Exception {
                return new EntityInfoQueryByCoordinateRequestDto(entityInfoQueryByCoordinateContext);
            }
        }).flatMap(new Function<EntityInfoQueryByCoordinateRequestDto, SingleSource<? extends EntityInfoQueryByCoordinateResponseDto>>() {
            @Override
            public SingleSource<? extends EntityInfoQueryByCoordinateResponseDto> apply(EntityInfoQueryByCoordinateRequestDto entityInfoQueryByCoordinateRequestDto) throws Exception {
                return HttpClientService.getInstance().postAsObject("/rest/entity/entityInfoByCoordinate", EntityInfoQueryByCoordinateResponseDto.class, entityInfoQueryByCoordinateRequestDto);
            }
        }).map(new Function<EntityInfoQueryByCoordinateResponseDto, EntityInfoQueryByCoordinateResponse>() {
            @Override
            public EntityInfoQueryByCoordinateResponse apply(EntityInfoQueryByCoordinateResponseDto entityInfoQueryByCoordinateResponseDto) throws Exception {

                // The conversion runs in map because it builds the result directly, without
                // another Single.
                EntityInfoQueryByCoordinateResponse entityInfoQueryByCoordinateResponse = new EntityInfoQueryByCoordinateResponse();
                // When no aliases are returned, the response keeps neither a context list nor an
                // entity list, even if the server sent entities.
                if (entityInfoQueryByCoordinateResponseDto.getEntityAliasList() != null && entityInfoQueryByCoordinateResponseDto.getEntityAliasList().size() > 0) {
                    entityInfoQueryByCoordinateResponse.setEntityContextList(new ArrayList<EntityContext>());
                    for (String entityAlias : entityInfoQueryByCoordinateResponseDto.getEntityAliasList()) {
                        // Aliases are resolved against the workspace held by the query context,
                        // not the one held by WorkspaceService.
                        entityInfoQueryByCoordinateResponse.getEntityContextList().add(entityInfoQueryByCoordinateContext.getWorkspaceContext().getWorkspaceEntityContext().getEntityContextByEntityAlias(entityAlias));
                    }

                    if (entityInfoQueryByCoordinateResponseDto.getEntityList() != null) {
                        entityInfoQueryByCoordinateResponse.setEntityList(entityInfoQueryByCoordinateResponseDto.getEntityList());
                    }
                }

                return entityInfoQueryByCoordinateResponse;

            }
        });
    }

    /**
     * Lists the multimedia attached to one entity and wraps each DTO in an EntityMultimedia,
     * keeping the server's order.
     */
    public Single<List<EntityMultimedia>> entityMultimediaQuery(final EntityMultimediaQueryContext entityMultimediaQueryContext) {
        // Unlike the other queries, the path is built and HttpClientService is called as soon as
        // this method runs. A missing entity id therefore throws here instead of reaching the
        // subscriber.
        return HttpClientService.getInstance().getAsObjectList("/rest/entitymm/" + entityMultimediaQueryContext.getEntityContext().getEntityDescriptor().getEntityAlias() + "/" + entityMultimediaQueryContext.getEntity().get("id").toString(), EntityMultimediaDto.class)
                .flatMap(new Function<List<EntityMultimediaDto>, SingleSource<? extends List<EntityMultimedia>>>() {
                    @Override
                    public SingleSource<? extends List<EntityMultimedia>> apply(List<EntityMultimediaDto> entityMultimediaDtoList) throws Exception {
                        List<EntityMultimedia> entityMultimediaList = new ArrayList<EntityMultimedia>();
                        for (EntityMultimediaDto entityMultimediaDto : entityMultimediaDtoList) {
                            entityMultimediaList.add(new EntityMultimedia(entityMultimediaDto));
                        }

                        return Single.just(entityMultimediaList);
                    }
                });
    }

    /**
     * Deletes a multimedia item by the given path, which is appended to the multimedia endpoint as
     * it stands. The server's string result is passed through unchanged.
     */
    public Single<String> deleteMultimedia(final String entityMultimediaPath) {
        return HttpClientService.getInstance().deleteFile("/rest/entitymm/" + entityMultimediaPath, String.class)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String result) throws Exception {
                        return result;
                    }
                });

    }

    /**
     * Uploads a file for one entity. The request DTO is built from the upload context at
     * subscription, sent to the JSON multimedia endpoint under the entity's alias and id, and the
     * reply is wrapped in an EntityMultimediaUploadResponse.
     */
    public Single<EntityMultimediaUploadResponse> uploadMultimedia(final EntityMultimediaFileUploadContext entityMultimediaFileUploadContext) {
        return Single.fromCallable(new Callable<EntityMultimediaUploadRequestDto>() {
            @Override
            public EntityMultimediaUploadRequestDto call() throws Exception {
                return new EntityMultimediaUploadRequestDto(entityMultimediaFileUploadContext);
            }
        }).flatMap(new Function<EntityMultimediaUploadRequestDto, SingleSource<? extends EntityMultimediaUploadResponseDto>>() {
            @Override
            public SingleSource<? extends EntityMultimediaUploadResponseDto> apply(EntityMultimediaUploadRequestDto entityMultimediaUploadRequestDto) throws Exception {
                // The entity's id entry must be present, because toString is called on it to build
                // the path.
                return HttpClientService.getInstance().uploadFile("/rest/entitymm/json/" + entityMultimediaFileUploadContext.getEntityContext().getEntityDescriptor().getEntityAlias() + "/" + entityMultimediaFileUploadContext.getEntity().get("id").toString(), EntityMultimediaUploadResponseDto.class, entityMultimediaUploadRequestDto);
            }
        }).map(new Function<EntityMultimediaUploadResponseDto, EntityMultimediaUploadResponse>() {
            @Override
            public EntityMultimediaUploadResponse apply(EntityMultimediaUploadResponseDto entityMultimediaUploadResponseDto) throws Exception {
                return new EntityMultimediaUploadResponse(entityMultimediaUploadResponseDto);
            }
        });
    }

}
