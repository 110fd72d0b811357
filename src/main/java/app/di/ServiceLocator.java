/*
 * Builds the application's object graph on demand. Each public static Lazy field wraps a
 * zero-argument provider, and that provider's invoke constructs one object. The provider takes its
 * constructor arguments from other lazies, from the typed getters at the bottom, from singleton
 * INSTANCE objects, or from SettingsHolder and Defaults. Under the kotlin Lazy contract a provider
 * runs at the first getValue and later reads return the same object, so every consumer of a field
 * shares one instance. Asking for one service builds its whole dependency chain depth-first; the
 * first getAppState call, for example, creates Handler, Storage, Controller and the rest before
 * AppState itself.
 */
package app.di;

import api.ApiClient;

import clock.Clock;

import context.Context;
import context.Network;

import control.Controller;
import control.Preferences;
import control.TaskQueue;

import counter.Counter;

import dispatch.Dispatcher;
import dispatch.Theme;

import encoding.Encoder;

import errors.ErrorPolicy;

import format.Formatter;
import format.JsonCodec;

import handler.Buffer;
import handler.DefaultStore;
import handler.Handler;

import image.ImageLoader;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import logging.Logger;

import mapping.Mapping;

import media.Media;

import metrics.Metrics;

import model.ModelBinder;
import model.Validator;
import app.overlay.ViewMetrics;

import navigation.Navigation;

import pipeline.Pipeline;

import presentation.Converter;
import presentation.Presenter;

import reducer.Reducer;

import report.ReportService;

import repository.Repository;

import resolver.Resolver;

import routing.Router;

import sanitizing.Sanitizer;

import scheduler.Scheduler;

import scheduling.Schedulers;

import sdk.core.base.internal.impl.session.SessionCore;
import sdk.core.base.internal.impl.tracing.Tracer;

import search.Listener;
import search.Search;

import serialization.Serializer;
import serialization.Session;

import settings.Config;
import settings.Store;

import state.AppState;

import storage.Storage;

import sync.Sync;

import timer.Timer;

import util.LazyUtils;

import view.CacheWrapper;
import view.Flag;
import view.Scope;
import view.StateHolder;
import view.ViewController;

// Lazily created singletons and the providers that build them.
public final class ServiceLocator {
    /**
     * Shared instance through which providers and currentAppState reach the instance getters; it
     * is created first in class initialization, ahead of the Lazy fields below.
     */
    public static final ServiceLocator INSTANCE = new ServiceLocator();

    /**
     * Each field holds a Lazy around the matching provider, whose invoke runs on the first
     * getValue rather than here. Values come back as Object, so readers cast them, and a cast to a
     * type the provider does not return fails at the read site. A provider must not depend,
     * directly or through other providers, on the lazy it is building, or first access would
     * recurse without end.
     */
    public static final Lazy themeLazy = LazyUtils.lazy(ThemeProvider.INSTANCE);
    public static final Lazy pipelineLazy = LazyUtils.lazy(PipelineProvider.INSTANCE);
    public static final Lazy appStateLazy = LazyUtils.lazy(AppStateProvider.INSTANCE);
    /**
     * Filled by SessionProvider with a SessionCore; PipelineProvider reads it cast to Session, so
     * that cast requires SessionCore to be a Session.
     */
    public static final Lazy sessionLazy = LazyUtils.lazy(SessionProvider.INSTANCE);
    public static final Lazy serializerLazy = LazyUtils.lazy(SerializerProvider.INSTANCE);
    public static final Lazy presenterLazy = LazyUtils.lazy(PresenterProvider.INSTANCE);
    public static final Lazy searchLazy = LazyUtils.lazy(SearchProvider.INSTANCE);
    public static final Lazy listenerLazy = LazyUtils.lazy(ListenerProvider.INSTANCE);
    public static final Lazy storageLazy = LazyUtils.lazy(StorageProvider.INSTANCE);
    public static final Lazy handlerLazy = LazyUtils.lazy(HandlerProvider.INSTANCE);
    public static final Lazy defaultStoreLazy = LazyUtils.lazy(DefaultStoreProvider.INSTANCE);
    public static final Lazy reportServiceLazy = LazyUtils.lazy(ReportServiceProvider.INSTANCE);
    public static final Lazy networkLazy = LazyUtils.lazy(NetworkProvider.INSTANCE);
    public static final Lazy viewLazy = LazyUtils.lazy(ViewProvider.INSTANCE);
    public static final Lazy stateLazy = LazyUtils.lazy(StateProvider.INSTANCE);
    public static final Lazy cacheWrapperLazy = LazyUtils.lazy(CacheWrapperProvider.INSTANCE);
    /**
     * Holds Flag(false); enabledFlagLazy below holds a separate Flag(true).
     */
    public static final Lazy flagLazy = LazyUtils.lazy(FlagProvider.INSTANCE);
    public static final Lazy enabledFlagLazy = LazyUtils.lazy(EnabledFlagProvider.INSTANCE);
    public static final Lazy scopeLazy = LazyUtils.lazy(ScopeProvider.INSTANCE);
    /**
     * Holds the Buffer made by BufferProvider, not a Handler; SearchProvider reads it cast to
     * Buffer.
     */
    public static final Lazy handlerLazy2 = LazyUtils.lazy(BufferProvider.INSTANCE);
    public static final Lazy loggerLazy = LazyUtils.lazy(LoggerProvider.INSTANCE);
    public static final Lazy repositoryLazy = LazyUtils.lazy(RepositoryProvider.INSTANCE);
    public static final Lazy taskQueueLazy = LazyUtils.lazy(TaskQueueProvider.INSTANCE);
    public static final Lazy reducerLazy = LazyUtils.lazy(ReducerProvider.INSTANCE);
    public static final Lazy metricsLazy = LazyUtils.lazy(MetricsProvider.INSTANCE);
    public static final Lazy navigationLazy = LazyUtils.lazy(NavigationProvider.INSTANCE);
    public static final Lazy controllerLazy = LazyUtils.lazy(ControllerProvider.INSTANCE);
    public static final Lazy preferencesLazy = LazyUtils.lazy(PreferencesProvider.INSTANCE);
    public static final Lazy contextLazy = LazyUtils.lazy(ContextProvider.INSTANCE);
    public static final Lazy converterLazy = LazyUtils.lazy(ConverterProvider.INSTANCE);
    public static final Lazy dispatcherLazy = LazyUtils.lazy(DispatcherProvider.INSTANCE);
    public static final Lazy syncLazy = LazyUtils.lazy(SyncProvider.INSTANCE);
    public static final Lazy timerLazy = LazyUtils.lazy(TimerProvider.INSTANCE);
    public static final Lazy mediaLazy = LazyUtils.lazy(MediaProvider.INSTANCE);
    public static final Lazy routerLazy = LazyUtils.lazy(RouterProvider.INSTANCE);
    public static final Lazy formatterLazy = LazyUtils.lazy(FormatterProvider.INSTANCE);
    public static final Lazy validatorLazy = LazyUtils.lazy(ValidatorProvider.INSTANCE);
    public static final Lazy modelBinderLazy = LazyUtils.lazy(ModelBinderProvider.INSTANCE);
    /**
     * Holds the ViewMetrics built by ResultMapperProvider; ViewProvider casts it to ViewMetrics.
     */
    public static final Lazy resultMapperLazy = LazyUtils.lazy(ResultMapperProvider.INSTANCE);
    public static final Lazy imageLoaderLazy = LazyUtils.lazy(ImageLoaderProvider.INSTANCE);
    public static final Lazy clockLazy = LazyUtils.lazy(ClockProvider.INSTANCE);
    public static final Lazy apiClientLazy = LazyUtils.lazy(ApiClientProvider.INSTANCE);
    public static final Lazy jsonCodecLazy = LazyUtils.lazy(JsonCodecProvider.INSTANCE);

    /**
     * Wraps the shared Context in a Network, so Network sees the same Context object as every
     * other provider that asks for one.
     */
    private static final class NetworkProvider extends Lambda implements Function0 {
        public static final NetworkProvider INSTANCE = new NetworkProvider();

        NetworkProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            Context context = (Context) ServiceLocator.contextLazy.getValue();
            return new Network(context);
        }
    }

    /**
     * Assembles the ViewController from six shared services; a first invoke also builds Presenter
     * and its chain, StateHolder, CacheWrapper, Logger, ViewMetrics and ModelBinder if they do not
     * exist yet.
     */
    private static final class ViewProvider extends Lambda implements Function0 {
        public static final ViewProvider INSTANCE = new ViewProvider();

        ViewProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            Presenter presenter = serviceLocator.getPresenter();
            Lazy lazy = ServiceLocator.stateLazy;
            Object iface = lazy.getValue();
            StateHolder stateHolder = (StateHolder) iface;
            // CacheWrapperProvider wraps the Presenter from presenterLazy, so the CacheWrapper and
            // the ViewController hold the same Presenter.
            CacheWrapper cacheWrapper = (CacheWrapper) ServiceLocator.cacheWrapperLazy.getValue();
            Lazy lazy2 = ServiceLocator.loggerLazy;
            Object iface2 = lazy2.getValue();
            Logger logger = (Logger) iface2;
            ViewMetrics viewMetrics = (ViewMetrics) ServiceLocator.resultMapperLazy.getValue();
            ModelBinder modelBinder = (ModelBinder) ServiceLocator.modelBinderLazy.getValue();
            return new ViewController(presenter, stateHolder, cacheWrapper, logger, viewMetrics, modelBinder);
        }
    }

    /**
     * Builds Search from Handler, Controller, Preferences, Buffer and Context. Controller is read
     * before Preferences; PreferencesProvider asks for Controller again and gets that same cached
     * instance.
     */
    private static final class SearchProvider extends Lambda implements Function0 {
        public static final SearchProvider INSTANCE = new SearchProvider();

        SearchProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            Object search = Search.INSTANCE;
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            Lazy lazy = ServiceLocator.handlerLazy;
            Object iface = lazy.getValue();
            Handler handler = (Handler) iface;
            Controller controller = serviceLocator.getController();
            Preferences pref = serviceLocator.getPreferences();
            // handlerLazy2 supplies the Buffer argument.
            Lazy lazy2 = ServiceLocator.handlerLazy2;
            Object iface2 = lazy2.getValue();
            Buffer buffer = (Buffer) iface2;
            Context context = serviceLocator.getContext();
            return new Search(handler, controller, pref, buffer, context);
        }
    }

    /**
     * Builds a Flag constructed with false; EnabledFlagProvider builds a different Flag with true.
     */
    private static final class FlagProvider extends Lambda implements Function0 {
        public static final FlagProvider INSTANCE = new FlagProvider();

        FlagProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new Flag(false);
        }
    }

    /**
     * Router takes Preferences and Presenter. Preferences needs Controller, which needs Reducer,
     * Theme, Pipeline and SessionCore, so a first Router read can build a large part of the graph.
     */
    private static final class RouterProvider extends Lambda implements Function0 {
        public static final RouterProvider INSTANCE = new RouterProvider();

        RouterProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            Preferences preferences = serviceLocator.getPreferences();
            Presenter presenter = serviceLocator.getPresenter();
            return new Router(preferences, presenter);
        }
    }

    /**
     * Combines the result of Resolver.INSTANCE.create() with the shared Dispatcher and the shared
     * Pipeline.
     */
    private static final class ThemeProvider extends Lambda implements Function0 {
        public static final ThemeProvider INSTANCE = new ThemeProvider();

        ThemeProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            Resolver resolver = Resolver.INSTANCE;
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            // Dispatcher is fetched before Pipeline. PipelineProvider asks for Dispatcher too and
            // receives this same instance.
            return new Theme(resolver.create(), serviceLocator.getDispatcher(),
                    (Pipeline) ServiceLocator.pipelineLazy.getValue());
        }
    }

    /**
     * Builds Serializer over the Store from SettingsHolder.storeLazy, the same Store that
     * SessionProvider passes to SessionCore.
     */
    private static final class SerializerProvider extends Lambda implements Function0 {
        public static final SerializerProvider INSTANCE = new SerializerProvider();

        SerializerProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            SettingsHolder settingsHolder = SettingsHolder.INSTANCE;
            Store store = (Store) SettingsHolder.storeLazy.getValue();
            return new Serializer(store);
        }
    }

    /**
     * Media gets the Schedulers singleton, as Repository, Converter, Dispatcher, Presenter and
     * Navigation also do.
     */
    private static final class MediaProvider extends Lambda implements Function0 {
        public static final MediaProvider INSTANCE = new MediaProvider();

        MediaProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            Schedulers schedulers = Schedulers.INSTANCE;
            return new Media(schedulers);
        }
    }

    /**
     * Logger has no dependencies; ViewController and AppState both receive this one instance
     * through loggerLazy.
     */
    private static final class LoggerProvider extends Lambda implements Function0 {
        public static final LoggerProvider INSTANCE = new LoggerProvider();

        LoggerProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new Logger();
        }
    }

    /**
     * Dependency-free; within this class only PresenterProvider reads timerLazy.
     */
    private static final class TimerProvider extends Lambda implements Function0 {
        public static final TimerProvider INSTANCE = new TimerProvider();

        TimerProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new Timer();
        }
    }

    /**
     * Pipeline gets Dispatcher, a scheduler from Defaults, the Encoder singleton, the session and
     * Sync, in that order of lookup.
     */
    private static final class PipelineProvider extends Lambda implements Function0 {
        public static final PipelineProvider INSTANCE = new PipelineProvider();

        PipelineProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            Dispatcher dispatcher = serviceLocator.getDispatcher();
            Defaults defaults = Defaults.INSTANCE;
            // Defaults.createSchedulers() is called directly here and in PresenterProvider and
            // ReducerProvider, and no lazy of this class caches it. Whether those three receive
            // one scheduler therefore depends on Defaults.
            Scheduler scheduler = Defaults.createSchedulers();
            Encoder encoder = Encoder.INSTANCE;
            // Reading sessionLazy here builds SessionCore, which in turn creates Presenter,
            // TaskQueue and Repository if they are not yet built.
            Lazy lazy = ServiceLocator.sessionLazy;
            Session session = (Session) lazy.getValue();
            Sync sync = serviceLocator.getSync();
            return new Pipeline(dispatcher, scheduler, encoder, session, sync);
        }
    }

    /**
     * ApiClient takes Preferences, JsonCodec, Search, Listener and Formatter. Search, Listener and
     * Formatter each ask for Preferences again and get the object preferencesLazy already built at
     * the start of this method.
     */
    private static final class ApiClientProvider extends Lambda implements Function0 {
        public static final ApiClientProvider INSTANCE = new ApiClientProvider();

        ApiClientProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            Preferences preferences = serviceLocator.getPreferences();
            Lazy lazy = ServiceLocator.jsonCodecLazy;
            Object iface = lazy.getValue();
            JsonCodec jsonCodec = (JsonCodec) iface;
            Search search = (Search) ServiceLocator.searchLazy.getValue();
            Object iface2 = ServiceLocator.listenerLazy.getValue();
            Listener listener = (Listener) iface2;
            Formatter formatter = (Formatter) ServiceLocator.formatterLazy.getValue();
            return new ApiClient(preferences, jsonCodec, search, listener, formatter);
        }
    }

    /**
     * Builds the session as a SessionCore from SettingsHolder's Config and Store, the shared
     * Presenter, Context, TaskQueue and Repository, and the ErrorPolicy, Mapping and Sanitizer
     * singletons.
     */
    private static final class SessionProvider extends Lambda implements Function0 {
        public static final SessionProvider INSTANCE = new SessionProvider();

        SessionProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            Lazy lazy = ServiceLocator.themeLazy;
            SettingsHolder settingsHolder = SettingsHolder.INSTANCE;
            // configValue is read as a plain static field rather than through a lazy, so the
            // session gets whatever Config SettingsHolder holds at the moment the session is first
            // built.
            Config config = SettingsHolder.configValue;
            Lazy lazy2 = SettingsHolder.storeLazy;
            Object storeValue = lazy2.getValue();
            Store store = (Store) storeValue;
            Presenter presenter = serviceLocator.getPresenter();
            Context context = serviceLocator.getContext();
            TaskQueue taskQueue = serviceLocator.getTaskQueue();
            Repository repository = serviceLocator.getRepository();
            ErrorPolicy errorPolicy = ErrorPolicy.INSTANCE;
            Mapping mapping = Mapping.INSTANCE;
            Sanitizer sanitizer = Sanitizer.INSTANCE;
            return new SessionCore(config, store, presenter, context, taskQueue, repository, errorPolicy, mapping, sanitizer);
        }
    }

    /**
     * Context has no dependencies; Network, TaskQueue, Presenter, Sync, SessionCore and others all
     * receive this one instance.
     */
    private static final class ContextProvider extends Lambda implements Function0 {
        public static final ContextProvider INSTANCE = new ContextProvider();

        ContextProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new Context();
        }
    }

    /**
     * Dependency-free Buffer, stored under handlerLazy2.
     */
    private static final class BufferProvider extends Lambda implements Function0 {
        public static final BufferProvider INSTANCE = new BufferProvider();

        BufferProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new Buffer();
        }
    }

    /**
     * Presenter is shared by many providers. Building it pulls in Serializer (and through it
     * SettingsHolder's Store), Converter, Timer, Context and Sync, and Sync brings in Navigation
     * and TaskQueue.
     */
    private static final class PresenterProvider extends Lambda implements Function0 {
        public static final PresenterProvider INSTANCE = new PresenterProvider();

        PresenterProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            Serializer serializer = (Serializer) ServiceLocator.serializerLazy.getValue();
            Scheduler scheduler = Defaults.createSchedulers();
            Converter converter = (Converter) ServiceLocator.converterLazy.getValue();
            Schedulers schedulers = Schedulers.INSTANCE;
            Timer timer = (Timer) ServiceLocator.timerLazy.getValue();
            Context context = serviceLocator.getContext();
            Sync sync = serviceLocator.getSync();
            return new Presenter(serializer, scheduler, converter, schedulers, timer, context, sync);
        }
    }

    /**
     * Listener takes Controller and Preferences. A first read of listenerLazy creates Controller
     * before Preferences, and Preferences then reuses that Controller.
     */
    private static final class ListenerProvider extends Lambda implements Function0 {
        public static final ListenerProvider INSTANCE = new ListenerProvider();

        ListenerProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            Controller controller = serviceLocator.getController();
            Preferences preferences = serviceLocator.getPreferences();
            return new Listener(controller, preferences);
        }
    }

    private static final class TaskQueueProvider extends Lambda implements Function0 {
        public static final TaskQueueProvider INSTANCE = new TaskQueueProvider();

        TaskQueueProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            Context context = serviceLocator.getContext();
            // A Counter starting at 0 is made inside invoke, so the TaskQueue owns its counter.
            // Because the lazy runs invoke once, the shared TaskQueue has exactly one.
            Counter counter = new Counter(0);
            return new TaskQueue(context, counter);
        }
    }

    /**
     * Handler's only dependency, reached through defaultStoreLazy.
     */
    private static final class DefaultStoreProvider extends Lambda implements Function0 {
        public static final DefaultStoreProvider INSTANCE = new DefaultStoreProvider();

        DefaultStoreProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new DefaultStore();
        }
    }

    /**
     * Controller gathers eight services. Reducer is the largest of them, since building it creates
     * Theme, then Pipeline, then SessionCore with Presenter and Sync.
     */
    private static final class ControllerProvider extends Lambda implements Function0 {
        public static final ControllerProvider INSTANCE = new ControllerProvider();

        ControllerProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            Lazy lazy = ServiceLocator.metricsLazy;
            Object metrics = lazy.getValue();
            Metrics metrics2 = (Metrics) metrics;
            // The same Storage instance also goes to Preferences and AppState.
            Storage secureStorage = serviceLocator.getStorage();
            SettingsHolder settingsHolder = SettingsHolder.INSTANCE;
            // createTracker is an instance call on SettingsHolder; it is made once per invoke and
            // no lazy here stores its result.
            Tracer tracker = settingsHolder.createTracker();
            Lazy lazy2 = ServiceLocator.imageLoaderLazy;
            Object imageLoaderValue = lazy2.getValue();
            ImageLoader imageLoader = (ImageLoader) imageLoaderValue;
            Reducer reducer = (Reducer) ServiceLocator.reducerLazy.getValue();
            Presenter presenter = serviceLocator.getPresenter();
            Context context = serviceLocator.getContext();
            Navigation navigation = serviceLocator.getNavigation();
            return new Controller(metrics2, secureStorage, tracker, imageLoader, reducer, presenter, context, navigation);
        }
    }

    /**
     * Dependency-free; within this class only ApiClientProvider reads jsonCodecLazy.
     */
    private static final class JsonCodecProvider extends Lambda implements Function0 {
        public static final JsonCodecProvider INSTANCE = new JsonCodecProvider();

        JsonCodecProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new JsonCodec();
        }
    }

    /**
     * Dependency-free; within this class only AppStateProvider reads clockLazy.
     */
    private static final class ClockProvider extends Lambda implements Function0 {
        public static final ClockProvider INSTANCE = new ClockProvider();

        ClockProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new Clock();
        }
    }

    /**
     * Navigation is built from TaskQueue and the Schedulers singleton; Sync, Controller and
     * Reducer all receive this one instance.
     */
    private static final class NavigationProvider extends Lambda implements Function0 {
        public static final NavigationProvider INSTANCE = new NavigationProvider();

        NavigationProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            TaskQueue taskQueue = serviceLocator.getTaskQueue();
            Schedulers schedulers = Schedulers.INSTANCE;
            return new Navigation(taskQueue, schedulers);
        }
    }

    /**
     * CacheWrapper holds the shared Presenter, which is the same one ViewController gets.
     */
    private static final class CacheWrapperProvider extends Lambda implements Function0 {
        public static final CacheWrapperProvider INSTANCE = new CacheWrapperProvider();

        CacheWrapperProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            Presenter presenter = serviceLocator.getPresenter();
            return new CacheWrapper(presenter);
        }
    }

    /**
     * Dependency-free; stored under stateLazy and passed to ViewController as its StateHolder.
     */
    private static final class StateProvider extends Lambda implements Function0 {
        public static final StateProvider INSTANCE = new StateProvider();

        StateProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new StateHolder();
        }
    }

    /**
     * Controller and AppState both receive this one ImageLoader through imageLoaderLazy.
     */
    private static final class ImageLoaderProvider extends Lambda implements Function0 {
        public static final ImageLoaderProvider INSTANCE = new ImageLoaderProvider();

        ImageLoaderProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new ImageLoader();
        }
    }

    /**
     * Builds a Flag constructed with true, kept apart from flagLazy's Flag(false).
     */
    private static final class EnabledFlagProvider extends Lambda implements Function0 {
        public static final EnabledFlagProvider INSTANCE = new EnabledFlagProvider();

        EnabledFlagProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new Flag(true);
        }
    }

    /**
     * Dependency-free; passed to ViewController as its last argument.
     */
    private static final class ModelBinderProvider extends Lambda implements Function0 {
        public static final ModelBinderProvider INSTANCE = new ModelBinderProvider();

        ModelBinderProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new ModelBinder();
        }
    }

    /**
     * Dependency-free; exposed by getStorage, and Controller, Preferences and AppState keep it in
     * a local named secureStorage.
     */
    private static final class StorageProvider extends Lambda implements Function0 {
        public static final StorageProvider INSTANCE = new StorageProvider();

        StorageProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new Storage();
        }
    }

    /**
     * Reading viewLazy here can build the whole ViewController chain before ReportService exists.
     * Network and ViewController come through their lazies, and Context and Presenter come through
     * the getters; both routes return the same shared objects.
     */
    private static final class ReportServiceProvider extends Lambda implements Function0 {
        public static final ReportServiceProvider INSTANCE = new ReportServiceProvider();

        ReportServiceProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            Context context = serviceLocator.getContext();
            Lazy lazy = ServiceLocator.networkLazy;
            Object networkValue = lazy.getValue();
            Network network = (Network) networkValue;
            ViewController viewController = (ViewController) ServiceLocator.viewLazy.getValue();
            Presenter presenter = serviceLocator.getPresenter();
            return new ReportService(context, network, viewController, presenter);
        }
    }

    /**
     * Reducer takes seven arguments. Reading themeLazy first builds Theme, then Pipeline and
     * SessionCore, which already create Presenter, Sync and Navigation, so the later getter calls
     * here return cached instances.
     */
    private static final class ReducerProvider extends Lambda implements Function0 {
        public static final ReducerProvider INSTANCE = new ReducerProvider();

        ReducerProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            Lazy lazy = ServiceLocator.themeLazy;
            Object theme = lazy.getValue();
            Theme theme2 = (Theme) theme;
            Scheduler scheduler = Defaults.createSchedulers();
            Presenter presenter = serviceLocator.getPresenter();
            Navigation navigation = serviceLocator.getNavigation();
            Context context = serviceLocator.getContext();
            Network network = (Network) ServiceLocator.networkLazy.getValue();
            Sync sync = serviceLocator.getSync();
            return new Reducer(theme2, scheduler, presenter, navigation, context, network, sync);
        }
    }

    /**
     * AppState is the object currentAppState returns. Its first invoke can build Handler, Storage,
     * Controller (with Reducer, Theme, Pipeline and SessionCore), TaskQueue, ImageLoader,
     * Preferences, Clock, Logger, Repository and Media.
     */
    private static final class AppStateProvider extends Lambda implements Function0 {
        public static final AppStateProvider INSTANCE = new AppStateProvider();

        AppStateProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            Lazy lazy = ServiceLocator.handlerLazy;
            Object iface = lazy.getValue();
            Handler handler = (Handler) iface;
            Storage secureStorage = serviceLocator.getStorage();
            // Controller is built before Preferences is requested, and PreferencesProvider then
            // reuses it instead of starting a second build.
            Controller controller = serviceLocator.getController();
            TaskQueue taskQueue = serviceLocator.getTaskQueue();
            Lazy lazy2 = ServiceLocator.imageLoaderLazy;
            Object imageLoaderValue = lazy2.getValue();
            ImageLoader imageLoader = (ImageLoader) imageLoaderValue;
            Preferences preferences = serviceLocator.getPreferences();
            Lazy lazy3 = ServiceLocator.clockLazy;
            Object clockValue = lazy3.getValue();
            Clock clock = (Clock) clockValue;
            Lazy lazy4 = ServiceLocator.loggerLazy;
            Object iface2 = lazy4.getValue();
            Logger logger = (Logger) iface2;
            Presenter presenter = serviceLocator.getPresenter();
            Repository repository = serviceLocator.getRepository();
            Lazy lazy5 = ServiceLocator.mediaLazy;
            Object iface3 = lazy5.getValue();
            Media media = (Media) iface3;
            return new AppState(handler, secureStorage, controller, taskQueue, imageLoader, preferences, clock, logger, presenter, repository, media);
        }
    }

    /**
     * Builds a Validator with no arguments.
     */
    private static final class ValidatorProvider extends Lambda implements Function0 {
        public static final ValidatorProvider INSTANCE = new ValidatorProvider();

        ValidatorProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new Validator();
        }
    }

    /**
     * Handler wraps the DefaultStore from defaultStoreLazy; Search and AppState share this Handler
     * through handlerLazy.
     */
    private static final class HandlerProvider extends Lambda implements Function0 {
        public static final HandlerProvider INSTANCE = new HandlerProvider();

        HandlerProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            Lazy lazy = ServiceLocator.defaultStoreLazy;
            Object iface = lazy.getValue();
            DefaultStore store = (DefaultStore) iface;
            return new Handler(store);
        }
    }

    /**
     * Formatter depends only on Preferences, so its first build may create Controller and
     * Controller's whole chain through PreferencesProvider.
     */
    private static final class FormatterProvider extends Lambda implements Function0 {
        public static final FormatterProvider INSTANCE = new FormatterProvider();

        FormatterProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            Preferences preferences = serviceLocator.getPreferences();
            return new Formatter(preferences);
        }
    }

    /**
     * Builds the ViewMetrics stored in resultMapperLazy.
     */
    private static final class ResultMapperProvider extends Lambda implements Function0 {
        public static final ResultMapperProvider INSTANCE = new ResultMapperProvider();

        ResultMapperProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new ViewMetrics();
        }
    }

    /**
     * Repository gets the Schedulers singleton; SessionCore and AppState receive it through
     * getRepository.
     */
    private static final class RepositoryProvider extends Lambda implements Function0 {
        public static final RepositoryProvider INSTANCE = new RepositoryProvider();

        RepositoryProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            Schedulers schedulers = Schedulers.INSTANCE;
            return new Repository(schedulers);
        }
    }

    /**
     * Builds a Scope with no arguments.
     */
    private static final class ScopeProvider extends Lambda implements Function0 {
        public static final ScopeProvider INSTANCE = new ScopeProvider();

        ScopeProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new Scope();
        }
    }

    /**
     * Dependency-free; Controller receives it as its first argument.
     */
    private static final class MetricsProvider extends Lambda implements Function0 {
        public static final MetricsProvider INSTANCE = new MetricsProvider();

        MetricsProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new Metrics();
        }
    }

    /**
     * Preferences is built from Controller and Storage, so Controller always exists before
     * Preferences. None of the providers Controller reaches asks for Preferences, and adding such
     * a request would make the first read recurse.
     */
    private static final class PreferencesProvider extends Lambda implements Function0 {
        public static final PreferencesProvider INSTANCE = new PreferencesProvider();

        PreferencesProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            Controller controller = ServiceLocator.INSTANCE.getController();
            Storage secureStorage = ServiceLocator.INSTANCE.getStorage();
            return new Preferences(controller, secureStorage);
        }
    }

    /**
     * Presenter and Sync both receive this Converter through converterLazy.
     */
    private static final class ConverterProvider extends Lambda implements Function0 {
        public static final ConverterProvider INSTANCE = new ConverterProvider();

        ConverterProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            Schedulers schedulers = Schedulers.INSTANCE;
            return new Converter(schedulers);
        }
    }

    /**
     * Theme, Pipeline and Sync get this Dispatcher through getDispatcher.
     */
    private static final class DispatcherProvider extends Lambda implements Function0 {
        public static final DispatcherProvider INSTANCE = new DispatcherProvider();

        DispatcherProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            Schedulers schedulers = Schedulers.INSTANCE;
            return new Dispatcher(schedulers);
        }
    }

    /**
     * Sync is requested by Pipeline, Presenter and Reducer; building it creates Navigation and,
     * through Navigation, TaskQueue.
     */
    private static final class SyncProvider extends Lambda implements Function0 {
        public static final SyncProvider INSTANCE = new SyncProvider();

        SyncProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            Context context = serviceLocator.getContext();
            Navigation navigation = serviceLocator.getNavigation();
            Converter converter = (Converter) ServiceLocator.converterLazy.getValue();
            Dispatcher dispatcher = serviceLocator.getDispatcher();
            return new Sync(context, navigation, converter, dispatcher);
        }
    }

    /**
     * Static shortcut to INSTANCE.getAppState(); the first call builds the whole AppState
     * dependency graph, and later calls return the same AppState.
     */
    public static final AppState currentAppState() {
        return INSTANCE.getAppState();
    }

    /**
     * Each typed getter reads its lazy and casts the result; the cast holds because the matching
     * provider returns that type. The first call runs the provider and any providers it needs, and
     * later calls return the stored object.
     */
    public final Controller getController() {
        Lazy lazy = controllerLazy;
        Object iface = lazy.getValue();
        Controller controller = (Controller) iface;
        return controller;
    }

    /**
     * The first call can build Controller before Preferences, because PreferencesProvider asks for
     * Controller.
     */
    public final Preferences getPreferences() {
        Lazy lazy = preferencesLazy;
        Object iface = lazy.getValue();
        Preferences preferences = (Preferences) iface;
        return preferences;
    }

    /**
     * Context is built with no dependencies, so this getter never triggers other providers.
     */
    public final Context getContext() {
        Lazy lazy = contextLazy;
        Object iface = lazy.getValue();
        Context context = (Context) iface;
        return context;
    }

    public final Dispatcher getDispatcher() {
        Lazy lazy = dispatcherLazy;
        Object iface = lazy.getValue();
        Dispatcher dispatcher = (Dispatcher) iface;
        return dispatcher;
    }

    /**
     * The first call also builds Navigation, TaskQueue, Converter and Dispatcher if they are
     * missing.
     */
    public final Sync getSync() {
        Lazy lazy = syncLazy;
        Object iface = lazy.getValue();
        Sync sync = (Sync) iface;
        return sync;
    }

    /**
     * Backs currentAppState; AppState's provider is the widest in this class.
     */
    public final AppState getAppState() {
        Lazy lazy = appStateLazy;
        Object iface = lazy.getValue();
        AppState appState = (AppState) iface;
        return appState;
    }

    public final Storage getStorage() {
        Lazy lazy = storageLazy;
        Object iface = lazy.getValue();
        Storage storage = (Storage) iface;
        return storage;
    }

    public final Navigation getNavigation() {
        Lazy lazy = navigationLazy;
        Object iface = lazy.getValue();
        Navigation navigation = (Navigation) iface;
        return navigation;
    }

    /**
     * The first call builds Serializer, Converter, Timer and Sync along with Presenter.
     */
    public final Presenter getPresenter() {
        Lazy lazy = presenterLazy;
        Object iface = lazy.getValue();
        Presenter presenter = (Presenter) iface;
        return presenter;
    }

    /**
     * The first call builds Context, then the TaskQueue with its own Counter starting at 0.
     */
    public final TaskQueue getTaskQueue() {
        Lazy lazy = taskQueueLazy;
        Object iface = lazy.getValue();
        TaskQueue taskQueue = (TaskQueue) iface;
        return taskQueue;
    }

    public final Repository getRepository() {
        Lazy lazy = repositoryLazy;
        Object iface = lazy.getValue();
        Repository repository = (Repository) iface;
        return repository;
    }
}
